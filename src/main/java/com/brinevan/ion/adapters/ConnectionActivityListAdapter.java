/*
 * Feeds a connection's profile list: position 0 is a header with photo, name, rewards received and
 * a gift-card button, followed by one row per activity entry, or by one "no activity" row when
 * there are none. filteredList decides which entries count: in Shop2Give mode only GIFT_CARD
 * entries, otherwise the connection's whole list. getCount, getItemViewType and getView all go
 * through filteredList, so they agree on which position maps to which entry. Each row's ViewHolder
 * records which of the three layouts it holds, and getView fills it by that record. The hosting
 * activity must be a ConnectionActivity and a LocationControlBaseActivity, because handlers cast
 * it to both.
 */
package com.brinevan.ion.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.ConnectionActivity;
import com.brinevan.ion.activities.LocationControlBaseActivity;
import com.brinevan.ion.models.ActivityTypeEnum;
import com.brinevan.ion.models.UserConnection;
import com.brinevan.ion.models.UserConnectionActivity;
import com.brinevan.ion.utilities.UtilFuncs;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConnectionActivityListAdapter extends BaseAdapter {

	
	UserConnection userConnection;
	/**
	 * Tags stored in each ViewHolder, matching view types 0, 1 and 2 from getItemViewType.
	 */
	private enum ViewTypes {PROFILE_STUFF,ACTIVITY_HEADER, LIST_ITEM, NO_ACTIVITY};
	Activity context;
		
	
	public ConnectionActivityListAdapter(Activity c) {
		context = c;
		// An empty UserConnection gives getCount something to read before real data arrives.
		userConnection = new UserConnection();
	}

	public ConnectionActivityListAdapter(Activity c, UserConnection uc) {
		context = c;
		userConnection = uc;
	}
	
	/**
	 * In Shop2Give mode a new list is built on every call, and it is empty when the connection has
	 * no activity list. Otherwise the connection's own list comes back, which may be null.
	 */
	private List<UserConnectionActivity> filteredList(){

		if(UtilFuncs.isShop2Give()){
			ArrayList<UserConnectionActivity> tempList = new ArrayList<UserConnectionActivity>();
			if(userConnection.getActivityList() != null){
				for(UserConnectionActivity al : userConnection.getActivityList()){
					if(al.getActivityType().equals(ActivityTypeEnum.GIFT_CARD)){
						tempList.add(al);
					}
				}
			}
			return tempList;
		}
		else{
			return userConnection.getActivityList();
		}	
	}
	
	@Override
	public int getCount() {
		if(userConnection != null){
			if(filteredList() != null && filteredList().size() != 0){
				// One extra row for the header, so 3 entries give 4 rows, and positions 1 to 3 map
				// to entries 0 to 2.
				return filteredList().size() + 1;
			}
			else { //list is empty
				// With no entries there are still two rows: the header and the "no activity" row.
				return 2;
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public int getViewTypeCount(){
		// The three types are 0 for the header, 1 for an activity entry and 2 for the empty
		// placeholder.
		return 3;
	}
	
	public int getItemViewType(int position){

		if(position == 0){
			return 0;
		}
		
		else if( (filteredList() == null || filteredList().size() == 0) && position == 1){
			return 2;
		}
		
		else{
			return 1;
		}
				
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		
		if(convertView == null){
			
			if(type == 0){
				convertView = mInflater.inflate(R.layout.connection_top, null);
				holder = new ViewHolder();
				holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_image);	
				holder.defaultImage = (ImageView) convertView.findViewById(R.id.default_image);	
				holder.name = (TextView) convertView.findViewById(R.id.connectionName);	
				holder.shared_ions = (TextView) convertView.findViewById(R.id.ions_shared_text); 
				holder.give_card = (RelativeLayout)convertView.findViewById(R.id.sendGiftCardButton);
				holder.type = ViewTypes.PROFILE_STUFF;
				convertView.setTag(holder);
			}else if(type == 2){
				
				convertView = mInflater.inflate(R.layout.no_activity, null);
				holder = new ViewHolder();
				holder.type = ViewTypes.NO_ACTIVITY;
				convertView.setTag(holder);
				
			} else{
				
				convertView = mInflater.inflate(R.layout.connection_activity_log_list, null);
				holder = new ViewHolder();
				holder.type = ViewTypes.LIST_ITEM;
				holder.description = (TextView) convertView.findViewById(R.id.details_text);
				holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
				convertView.setTag(holder);
				
			}
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
	
		
		// Branching on the holder's stored type works because the list recycles rows only within
		// one view type.
		if(holder.type == ViewTypes.PROFILE_STUFF) {
			
			AQuery aq = new AQuery(convertView);
			
			
			// A non-empty URL loads through AQuery with memory and file caching and hides the
			// placeholder. Otherwise the placeholder is shown instead.
			if(userConnection.getImageProfileURL() != null && !userConnection.getImageProfileURL().equals(""))
			{
				aq.id(holder.profileImage).image(userConnection.getImageProfileURL(), true, true); 
				holder.defaultImage.setVisibility(View.GONE);
			}
			else {
				holder.profileImage.setVisibility(View.GONE);
				holder.defaultImage.setVisibility(View.VISIBLE);
			}
			
			holder.name.setText(userConnection.getUserName2());
			
			
			holder.give_card.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a trusted user with at least one payment method reaches the gift-card
					// screen, and a trusted user without one gets a toast. Untrusted users, and
					// any exception before the return, fall through to unTrustedNotification.
					boolean isTrusted = false;
					try {
						isTrusted = ((IonRewards)context.getApplication()).isUserTrusted();
						if(isTrusted) {
							if((((IonRewards)context.getApplication()).userPaymentMethods() != null && ((IonRewards)context.getApplication()).userPaymentMethods().size() > 0)) {    
								((ConnectionActivity)context).goToGiveCard();
							} else {
								Toast.makeText(context, "Please add a payment card.", Toast.LENGTH_LONG).show();
							}
							return;
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					((ConnectionActivity)context).unTrustedNotification();
				}
			});
			
			if (userConnection.getRewardsReceived() != null){
				// The count is grouped by the default locale, so 1234 shows as "1,234" in a US
				// locale.
				holder.shared_ions.setText(context.getString(R.string.RewardsName)+" Received: " + NumberFormat.getNumberInstance().format(userConnection.getRewardsReceived()));
			} else {
				holder.shared_ions.setText(context.getString(R.string.RewardsName)+" Received: 0");
			}
			
			
		
		}
		
		
		else if (holder.type == ViewTypes.LIST_ITEM) {
			
			// Entries start at position 1 because of the header, hence position-1.
			if(filteredList().get(position-1).getDescription() != null)
			{
				String desc = filteredList().get(position-1).getDescription();
				
				// "IONS" is replaced before "ION" so the plural is not turned into the reward name
				// plus a stray "S". The singular is replaced only outside rewards mode.
				String replacedDesc = desc.replace("IONS", context.getString(R.string.RewardsName));
			
				if(!((LocationControlBaseActivity)context).isRewards())
				  replacedDesc = replacedDesc.replace("ION", context.getString(R.string.RewardsName));
				holder.description.setText(replacedDesc);
			}
			else
				holder.description.setText("");
				
			
			if(filteredList().get(position-1).getTimestamp() != null)
			{
				String pattern = "MM/dd/yy";
				
				// The timestamp is taken as epoch milliseconds and formatted in the default time
				// zone.
				Date date = new Date((long) filteredList().get(position-1).getTimestamp());
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				holder.dateText.setText(format.format(date));
			}
			else
				holder.dateText.setText("");
			
		}
		
		
		return convertView;
	}

	public class ViewHolder {
		RelativeLayout give_card;
		ImageView profileImage;
		ImageView defaultImage;
		TextView shared_ions;
		TextView name;
		TextView description;
		TextView dateText;
		ViewTypes type;
	}
}
