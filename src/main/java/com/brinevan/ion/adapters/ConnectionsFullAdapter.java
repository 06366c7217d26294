/*
 * Turns two lists of friend connections, pending requests and active friends, into one scrolling
 * list with title rows, or a single placeholder row when both are empty. The constructor picks a
 * CurrentType from which lists hold entries, and getCount, getItemViewType and getView all branch
 * on it, so position numbering is fixed by that choice. In Full mode, position 0 is the "Friend
 * Requests" title, then the pending rows, then a "Friends" title, then the active rows. Rows are
 * recycled through a ViewHolder kept in the view tag. Taps and long presses call back into
 * MainActivity to open, delete, accept or decline a connection or to focus search.
 */
package com.brinevan.ion.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidquery.AQuery;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.MainActivity;
import com.brinevan.ion.models.UserConnection;
import com.brinevan.ion.utilities.UtilFuncs;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConnectionsFullAdapter extends BaseAdapter {
    List<UserConnection> activeConnections;
    List<UserConnection> pendingConnections;
    MainActivity context;
    /**
     * Layout mode for every position calculation; it is set in the constructor and nothing in this
     * class changes it afterwards, even if the lists it holds by reference grow or shrink.
     */
    CurrentType type;

    /**
     * Both lists non-empty gives Full, only active gives Active, only pending gives Pending, and
     * anything else (both null or empty) gives None. For example, 3 pending and 0 active gives
     * Pending.
     */
    public ConnectionsFullAdapter(final MainActivity c, final List<UserConnection> pendingConnections, final List<UserConnection> activeConnections){
        context = c;
        this.pendingConnections = pendingConnections;
        this.activeConnections = activeConnections;
        //Set state defaults
        if(this.pendingConnections != null && this.pendingConnections.size() > 0 && this.activeConnections != null && this.activeConnections.size() > 0){
            type = CurrentType.Full;
        }else if(((this.pendingConnections == null) || (this.pendingConnections.size() == 0)) && (this.activeConnections != null && this.activeConnections.size() > 0)){
            type = CurrentType.Active;
        }else if(this.pendingConnections != null && this.pendingConnections.size() > 0 && (this.activeConnections == null || this.activeConnections.size() == 0)){
            type = CurrentType.Pending;
        }else{
            type = CurrentType.None;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Four kinds of row. The numbers returned by getItemViewType (0 to 3) must stay below this
        // count so the ListView only hands back a recycled row of the same kind.
        return ViewType.values().length;
    }

    @Override
    public int getCount() {
        if(type == CurrentType.Full){
            // Two title rows plus every entry. For example, 3 pending and 5 active give 2 + 3 + 5
            // = 10 rows.
            return 2 + pendingConnections.size() + activeConnections.size();
        }else if(type == CurrentType.Active){
            // Active-only mode has no title row, so positions map straight onto activeConnections.
            return activeConnections.size();
        }else if(type == CurrentType.Pending){
            // One "Friend Requests" title followed by the pending rows.
            return 1 + pendingConnections.size();
        }else{
            // None mode shows a single EMPTY placeholder row.
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows are not identified through getItem or getItemId; each row's action is bound by the
        // click listeners set in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Each constant's number is the value handed to the ListView as the item view type, and
     * getType maps that value back to the constant.
     */
    public static enum ViewType{
        TITLE(0), PENDING(1), ACTIVE(2), EMPTY(3);

        private ViewType(int number) { this.number = number; }
        private int getNumber() { return number;}
        /**
         * Values outside 0 to 3 give null. getView treats null like EMPTY, because it falls
         * through to the last branch.
         */
        private static ViewType getType(int i){
            switch (i){
                case 0:
                    return ViewType.TITLE;
                case 1:
                    return ViewType.PENDING;
                case 2:
                    return ViewType.ACTIVE;
                case 3:
                    return ViewType.EMPTY;
            }
            return null;
        }
        private final int number;
    }
    public static enum CurrentType{
        Full, Active, Pending, None;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try{
            ViewHolder viewHolder;

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row already carries its holder. It is the right kind because
            // getItemViewType sorts rows for the ListView's recycler.
            if (rowView != null) {
                viewHolder = (ViewHolder)rowView.getTag();
            }else{
                if(ViewType.getType(getItemViewType(position)) == ViewType.ACTIVE){
                    rowView = inflater.inflate(R.layout.connections_list, null);
                    viewHolder = new ViewHolder();
                    viewHolder.profileImage = (CircleImageView)rowView.findViewById(R.id.profile_image);
                    // The count badge is the TextView found under R.id.notification_image.
                    viewHolder.statusText = (TextView)rowView.findViewById(R.id.notification_image);
                    viewHolder.defaultImage = (ImageView)rowView.findViewById(R.id.default_image);
                    viewHolder.email = (TextView)rowView.findViewById(R.id.email_text);
                    viewHolder.name = (TextView)rowView.findViewById(R.id.name_text);
                    viewHolder.type = ViewType.ACTIVE;
                    rowView.setTag(viewHolder);
                }else if(ViewType.getType(getItemViewType(position)) == ViewType.PENDING) {
                    // Pending rows have no badge, title or spacing view, so those holder fields
                    // stay null.
                    rowView = inflater.inflate(R.layout.pending_connections_list_layout, null);
                    viewHolder = new ViewHolder();
                    viewHolder.profileImage = (CircleImageView)rowView.findViewById(R.id.profile_image);

                    viewHolder.defaultImage = (ImageView)rowView.findViewById(R.id.default_image);


                    viewHolder.name = (TextView)rowView.findViewById(R.id.name_text);
                    viewHolder.email = (TextView)rowView.findViewById(R.id.email_text);
                    viewHolder.type = ViewType.PENDING;
                    rowView.setTag(viewHolder);
                }else if(ViewType.getType(getItemViewType(position)) == ViewType.TITLE){
                    rowView = inflater.inflate(R.layout.connection_title, null);
                    viewHolder = new ViewHolder();
                    viewHolder.title = (TextView)rowView.findViewById(R.id.title);
                    viewHolder.spaceing = rowView.findViewById(R.id.spaceing);
                    viewHolder.type = ViewType.TITLE;
                    rowView.setTag(viewHolder);
                }else{
                    // The placeholder holder carries only its type; the texts in this layout are
                    // looked up directly further down.
                    rowView = inflater.inflate(R.layout.no_friends_layout, null);
                    viewHolder = new ViewHolder();
                    viewHolder.type = ViewType.EMPTY;
                    rowView.setTag(viewHolder);
                }

            }

            // Position 0 is a title only in Full and Pending modes, and there it always reads
            // "Friend Requests". The second title, in Full mode at pendingConnections.size() + 1
            // (position 4 when there are 3 pending), reads "Friends" and shows the spacing view.
            if(viewHolder.type == ViewType.TITLE){
                if(position  == 0){
                    viewHolder.spaceing.setVisibility(View.GONE);
                    viewHolder.title.setText("Friend Requests");
                }else{
                    viewHolder.spaceing.setVisibility(View.VISIBLE);
                    viewHolder.title.setText("Friends");
                }
                return rowView;
            }else if(viewHolder.type == ViewType.ACTIVE){
                AQuery aq = new AQuery(rowView);

                int currentPosition = position;
                // Full mode subtracts the two titles and the pending rows. With 3 pending,
                // position 6 maps to 6 - 2 - 3 = 1, the second active connection.
                if(type == CurrentType.Full){
                    currentPosition = position - 2 - pendingConnections.size();
                }

                // The photo is hidden first, and then exactly one of the photo and the default
                // image is made visible.
                aq.id(viewHolder.profileImage).visibility(View.INVISIBLE);
                if(activeConnections.get(currentPosition).getImageProfileThumbnailURL() != null) {
                    aq.id(viewHolder.profileImage).visibility(View.VISIBLE);
                    aq.id(viewHolder.defaultImage).visibility(View.INVISIBLE);
                    // The two flags are AQuery's memory-cache and file-cache switches. Active
                    // thumbnails are cached, while pending rows below pass false for both.
                    aq.id(viewHolder.profileImage).image(activeConnections.get(currentPosition).getImageProfileThumbnailURL(), true, true);
                }else{
                    aq.id(viewHolder.profileImage).visibility(View.INVISIBLE);
                    aq.id(viewHolder.defaultImage).visibility(View.VISIBLE);
                }

                aq.id(viewHolder.name).text(activeConnections.get(currentPosition).getUserName2());
                aq.id(viewHolder.email).text(activeConnections.get(currentPosition).getUserEmail2());

                // The badge shows new rewards plus new gift cards. Rewards 2 with gift cards 3
                // shows "5", rewards 0 with gift cards 3 shows "3" through the next branch, and
                // both null or zero hide the badge.
                if(activeConnections.get(currentPosition).getRewardsNew() != null && activeConnections.get(currentPosition).getRewardsNew().getCount() > 0){
                    aq.id(viewHolder.statusText).visibility(View.VISIBLE);
                    int amount = 0;
                    if(activeConnections.get(currentPosition).getGiftcardsNew() != null && activeConnections.get(currentPosition).getGiftcardsNew().getCount() > 0)
                        amount += activeConnections.get(currentPosition).getGiftcardsNew().getCount();
                    amount += activeConnections.get(currentPosition).getRewardsNew().getCount();
                    viewHolder.statusText.setText(Integer.toString(amount));
                }else if(activeConnections.get(currentPosition).getGiftcardsNew() != null && activeConnections.get(currentPosition).getGiftcardsNew().getCount() > 0){
                    aq.id(viewHolder.statusText).visibility(View.VISIBLE);
                    viewHolder.statusText.setText(Integer.toString(activeConnections.get(currentPosition).getGiftcardsNew().getCount()));
                }else{
                    aq.id(viewHolder.statusText).visibility(View.GONE);
                }

                // The listeners keep an index, not the object, so they read activeConnections at
                // the moment of the tap.
                final int current = currentPosition;
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.goToConnection(activeConnections.get(current));
                    }
                });
                // A long press asks the activity to delete this friend, passing its id and name.
                rowView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        context.deleteConnection(activeConnections.get(current).getUserId2(), activeConnections.get(current).getUserName2());
                        // Consumed, so releasing the touch does not also open the friend.
                        return true;
                    }
                });
                return rowView;
            }else if(viewHolder.type == ViewType.PENDING){
                // In both Full and Pending modes the pending rows start at position 1, so position
                // 1 maps to index 0.
                final UserConnection currentConnection = pendingConnections.get(position - 1);

                AQuery aq = new AQuery(rowView);
                if(currentConnection.getImageProfileThumbnailURL() != null) {
                    aq.id(viewHolder.profileImage).visibility(View.VISIBLE);
                    aq.id(viewHolder.profileImage).image(currentConnection.getImageProfileThumbnailURL(), false, false);
                    aq.id(viewHolder.defaultImage).visibility(View.INVISIBLE);
                }else{
                    aq.id(viewHolder.defaultImage).visibility(View.VISIBLE);
                    aq.id(viewHolder.profileImage).visibility(View.INVISIBLE);
                }
                aq.id(viewHolder.name).text(currentConnection.getUserName2());

                aq.id(viewHolder.email).text(currentConnection.getUserEmail2());

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The two dialogs differ only in their title. Accept and decline both pass
                        // the requester's id as a string, and the library's own callback runs
                        // afterwards.
                        if (context.isRewards()) {
                            new MaterialDialog.Builder(context)
                                    .title("ION Friend Request")
                                    .content(currentConnection.getUserName2() + " would like to be friends.")
                                    .positiveText("ACCEPT")
                                    .negativeText("DECLINE")
                                    .negativeColor(context.getResources().getColor(R.color.ErrorColor))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            context.acceptConnection(currentConnection.getUserId2().toString());
                                            super.onPositive(dialog);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            context.declineConnection(currentConnection.getUserId2().toString());
                                            super.onNegative(dialog);
                                        }
                                    }).build().show();
                        } else {
                            new MaterialDialog.Builder(context)
                                    .title("Friend Request")
                                    .content(currentConnection.getUserName2() + " would like to be friends.")
                                    .positiveText("ACCEPT")
                                    .negativeText("DECLINE")
                                    .negativeColor(context.getResources().getColor(R.color.ErrorColor))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            context.acceptConnection(currentConnection.getUserId2().toString());
                                            super.onPositive(dialog);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            context.declineConnection(currentConnection.getUserId2().toString());
                                            super.onNegative(dialog);
                                        }
                                    }).build().show();
                        }
                    }
                });

                return rowView;
            }else{
                // Only the EMPTY row reaches this point, since every other kind returns above.
                // Tapping it focuses the search view.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.focusSearchView();
                    }
                });
            }



            try{
                // The placeholder texts are replaced only when none of the rewards, Shop2Give or
                // DonorRewards checks holds. The message includes the app's RewardsName string.
                if(!context.isRewards() && !UtilFuncs.isShop2Give() && !UtilFuncs.isDonorRewards()) {
                    TextView text = (TextView)rowView.findViewById(R.id.no_friends_title);
                    text.setText("You have no friends yet.");
                    TextView messageText = (TextView)rowView.findViewById(R.id.no_friends_message);
                    messageText.setText("Enter an email or phone number to invite and connect with friends.\n\n\u2022  Send or receive eGift Cards\n\u2022  Get extra " + context.getString(R.string.RewardsName) + " whenever your friends spend.");
                }
            }catch(Exception ex){
                // the layout keeps its default texts
            }

            return rowView;
        }catch(Exception ex){
            // Any failure while binding is logged, and the row is returned as far as it was built.
            ex.printStackTrace();
        }
        return rowView;
    }

    /**
     * Full mode with 2 pending gives a title at 0, pending rows at 1 and 2, a title at 3 (checked
     * before the pending range) and active rows from 4 on.
     */
    @Override
    public int getItemViewType(int position){
        if(type == CurrentType.Full){
            if(position == 0 || position == pendingConnections.size() + 1){
                return ViewType.TITLE.getNumber();
            }else if(position <= pendingConnections.size()){
                return ViewType.PENDING.getNumber();
            }else{
                return ViewType.ACTIVE.getNumber();
            }
        }else if(type == CurrentType.Active){
            return ViewType.ACTIVE.getNumber();
        }else if(type == CurrentType.Pending){
            if(position == 0){
                return ViewType.TITLE.getNumber();
            }else{
                return ViewType.PENDING.getNumber();
            }
        } else{
            return ViewType.EMPTY.getNumber();
        }
    }

    /**
     * One holder class serves all four kinds of row, and only the fields its type uses are filled.
     * The type field decides which binding getView runs on a recycled row.
     */
    public class ViewHolder{
        TextView statusText;
        CircleImageView profileImage;
        ImageView defaultImage;

        TextView email;
        TextView name;

        ViewType type;
        TextView title;
        View spaceing;

    }
}
