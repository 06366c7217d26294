/*
 * Binds a list of TransactionDetail records to list rows, one row per record. getView takes the
 * ViewHolder from a recycled row's tag, or inflates the row layout and caches its text views in a
 * new one. It then fills in the amount as US currency and the completion time in the device's time
 * zone. It shows the location name, or the description when there is none, and shows the refunded
 * marker only for voided records. The list is held by reference, and setTransactionDetails swaps
 * it without notifying the view.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.models.TransactionDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityRowAdapter extends BaseAdapter {
	
	public ActivityRowAdapter(Context context, List<TransactionDetail> tds){
		this.context = context ;
		this.transactionDetails = tds;
	}
	
	private class ViewHolder {
		TextView amountText;
		TextView dateText;
		TextView locationName;
		TextView refundedText;
	}
	
	Context context;
	List<TransactionDetail> transactionDetails;   
	int textViewResourceId;
	ViewHolder holder;
	View lastView;
	boolean atend = false;
	
	@Override
	public int getCount() {
		// A null list makes this throw, so a list must be set before the view asks for rows.
		return transactionDetails.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, so callers reach records through getTransactionDetails by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Any exception while binding is printed, and the row is returned as far as it was filled.
		try {
		
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_list, null);
			
			holder = new ViewHolder();
			holder.amountText = (TextView) convertView.findViewById(R.id.amount_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.time_text);
			holder.locationName = (TextView) convertView.findViewById(R.id.location_name);
			holder.refundedText = (TextView) convertView.findViewById(R.id.refunded_text);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Only the row bound for the final position is kept in lastView, and each later bind of
		// that position replaces it.
		if(position == transactionDetails.size() - 1){
			lastView = convertView;
		}
		
		AQuery aq = new AQuery(convertView);
		
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// The pattern gives an unpadded month, two-digit day and year, and a 12-hour time with its
		// AM/PM marker.
		SimpleDateFormat sdf = new SimpleDateFormat("M/dd/yy h:mm a");
		sdf.setTimeZone(tz);
		
		// A US currency instance turns 12.5 into "$12.50".
		aq.id(holder.amountText).text(DecimalFormat.getCurrencyInstance(Locale.US).format(transactionDetails.get(position).getUserPaymentApplied()));
		// The completed value is epoch milliseconds. A transaction not completed shows no date.
		aq.id(holder.dateText).text(transactionDetails.get(position).getCompleted() == null ? "" : sdf.format(new Date(transactionDetails.get(position).getCompleted().longValue())));
		if(transactionDetails.get(position).getLocation() != null && transactionDetails.get(position).getLocation().getName() != null)
			aq.id(holder.locationName).text(transactionDetails.get(position).getLocation().getName());
		else
			aq.id(holder.locationName).text(transactionDetails.get(position).getDescription());
			// Any non-null, non-zero voided value shows the marker, and setting GONE otherwise
			// stops a recycled row keeping a stale marker.
			if(transactionDetails.get(position).getVoided() != null && transactionDetails.get(position).getVoided() != 0){
				aq.id(holder.refundedText).visibility(View.VISIBLE);
			}
			else{
				aq.id(holder.refundedText).visibility(View.GONE);	
			}
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public List<TransactionDetail> getTransactionDetails() {
		return transactionDetails;
	}

	public void setTransactionDetails(List<TransactionDetail> transactionDetails) {
		this.transactionDetails = transactionDetails;
	}


}
