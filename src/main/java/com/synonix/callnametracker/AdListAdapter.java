/*
 * Renders one list row per JSON string in the backing list, choosing a featured or plain ad layout
 * from each item's "is_featured" field, or a fixed placeholder layout when the adapter was built
 * with R.layout.n_item_found. For an ad row it fills the title, the description and an image
 * loaded by Picasso, and wires the install button to open the item's "url" with an ACTION_VIEW
 * intent. The layout choice is kept in a field that each ad row overwrites, so it carries over
 * from one getView call to the next.
 */
package com.synonix.callnametracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdListAdapter extends ArrayAdapter<String> 
{
	private Context mContext;
	private ArrayList<String> data; 
	private int layoutResourceID;
	JSONObject obj;
	String adsURL;
	
	public AdListAdapter(Context context, int layoutResourceID, ArrayList<String> data) {
		super(context, layoutResourceID, data);
		this.mContext = context;
		this.data = data;
		this.layoutResourceID = layoutResourceID;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = null;
		// The check stays true for ad rows because both ad layouts differ from n_item_found; a
		// parse failure here leaves the layout of the previous row, or the constructor's, in
		// place.
		if(layoutResourceID != R.layout.n_item_found){
			try 
			{
				obj = new JSONObject(data.get(position));
				if(obj.getString("is_featured").equals("1"))
					layoutResourceID = R.layout.as_install_item2;				
				else				
					layoutResourceID = R.layout.as_install_item;				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			// convertView is not reused, so every call inflates a fresh row.
			rowView = LayoutInflater.from(mContext).inflate(layoutResourceID, parent, false);
					
			ImageView ivAdsImage 			= (ImageView)rowView.findViewById(R.id.ivAdsImage);
			TextView tvAdsTitle 			= (TextView)rowView.findViewById(R.id.tvAdsTitle); 
			TextView tvAdsDescription 		= (TextView)rowView.findViewById(R.id.tvAdsDescription);
			Button btnAdsInstall			= (Button)rowView.findViewById(R.id.btnAdsInstall);
			
			adsURL = null;
			try
			{
				obj 			= new JSONObject(data.get(position));
			   	 
				tvAdsTitle.setText(obj.getString("title"));
				tvAdsDescription.setText(obj.getString("description"));
				// Title and description are read first, so if either is missing the exception
				// skips this line and adsURL stays null, which disables the button below.
				adsURL = obj.getString("url");
				// An empty image path keeps the layout's own image; spaces are escaped, so "a
				// b.png" is loaded as "a%20b.png".
				if(!obj.getString("image_path").equals("")){
					 Picasso.with(mContext)
				       .load(obj.getString("image_path").replace(" ", "%20"))
				       .placeholder(R.drawable.big_boy)
				       .error(R.drawable.big_boy)
				       .into(ivAdsImage);
				}
			}
			catch (JSONException e)
			{
				Log.e("ERROR", e.toString());
			}
			// each row's button opens the URL of its own item, and is off when the item has none
			final String itemURL = adsURL;
			btnAdsInstall.setEnabled(itemURL != null);
			btnAdsInstall.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
		            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
		                     Uri.parse(itemURL)));
				}
			});
		}else{
			rowView = LayoutInflater.from(mContext).inflate(R.layout.n_item_found, parent, false);	
		}	
		return rowView;
	}
	 
	@Override
	public void notifyDataSetChanged() 
	{
	  super.notifyDataSetChanged();
	}
}
