/*
 * Lists a user's connections, one row each with photo or placeholder, name and email. Tapping a
 * row opens that connection through ConnectionListActivity.goToConnection. The constructor casts
 * the activity, so it must be a ConnectionListActivity. Rows reuse their cached ViewHolder, and
 * getView prints any exception and returns the row as far as it got.
 */
package com.brinevan.ion.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.ConnectionListActivity;
import com.brinevan.ion.models.UserConnection;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConnectionSelectAdapter extends BaseAdapter{

	List<UserConnection> connections;
	ConnectionListActivity context;
	
	public ConnectionSelectAdapter(Activity a, List<UserConnection> connections) {
		
		this.connections = connections;
		this.context = (ConnectionListActivity)a;

	}
	
	public class ViewHolder {
		ImageView defaultImage;
		CircleImageView profileImage;
		TextView email;
		TextView name;
		TextView statusText;
	}
	

	@Override
	public int getCount() {
		// A null list makes size() throw, which is caught, so it shows as zero rows.
		try {
			return connections.size();
		} catch (Exception e) {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		try {
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.connections_list, null);
			holder = new ViewHolder();
			holder.profileImage = (CircleImageView) convertView.findViewById(R.id.profile_image);	
			holder.statusText = (TextView) convertView.findViewById(R.id.notification_image);
			holder.defaultImage = (ImageView) convertView.findViewById(R.id.default_image);
			holder.email = (TextView) convertView.findViewById(R.id.email_text);
			holder.name = (TextView) convertView.findViewById(R.id.name_text);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		AQuery aq = new AQuery(convertView);

		
		// The thumbnail URL decides whether a photo is shown, but the full profile URL is loaded,
		// with memory and file caching off. INVISIBLE keeps the hidden view's space, so rows keep
		// the same layout.
		if(connections.get(position).getImageProfileThumbnailURL() != null)
		{
			aq.id(holder.profileImage).image(connections.get(position).getImageProfileURL(), false, false); 
			aq.id(holder.defaultImage).visibility(View.INVISIBLE);
			aq.id(holder.profileImage).visibility(View.VISIBLE);
		}
		else {
			aq.id(holder.defaultImage).visibility(View.VISIBLE);
			aq.id(holder.profileImage).visibility(View.INVISIBLE);
		}

		aq.id(holder.name).text(connections.get(position).getUserName2());
		// The status indicator is always hidden in this list.
		aq.id(holder.statusText).visibility(View.GONE);
				
		aq.id(holder.email).text(connections.get(position).getUserEmail2());
		
		// The listener is replaced on each bind and captures this position, so a tap looks up that
		// position's connection in the list when it happens.
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				context.goToConnection(connections.get(position).getUserId2());
				
			}
			
		});
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
