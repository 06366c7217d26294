/*
 * Lists a user's saved cards, each held as a map of strings with keys such as identifier,
 * expiration, payment-brand, name, default and account-id. The constructor and setCreditCards both
 * move the default card to the front of the list they are given, changing that list in place.
 * getView shows the end of the identifier, the expiry month and year, the brand logo and a display
 * name. Tapping a row opens a dialog that calls CreditCardActivity.deleteCard or makeDefault.
 * "Make Default" is offered only when the activity's quickPayEntityId is null or equals 0.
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
import com.google.gson.Gson;
import com.brinevan.ion.R;
import com.brinevan.ion.activities.CreditCardActivity;
import com.brinevan.ion.models.PaymentBrandEnum;
import com.brinevan.ion.utilities.UtilFuncs;

import io.card.payment.CardType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardAdapter extends BaseAdapter {
    CreditCardActivity context;
    List<HashMap<String, String>> creditCards;
    Gson gson;
    /**
     * The list is kept by reference, so the reordering below is visible to the caller too.
     */
    public CreditCardAdapter(final CreditCardActivity c, final List<HashMap<String, String>> cards){
        creditCards = cards;
        context = c;
        gson = new Gson();
        moveDefaultToFirstIndex();
    }
    @Override
    public int getCount() {
        return creditCards.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try{
            ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // There is only one row layout, so any recycled row already has the right holder.
            if (rowView != null) {
                holder = (ViewHolder)rowView.getTag();
            }else{
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.creditcard_default, null);
                holder.number = (TextView)rowView.findViewById(R.id.number);
                holder.expiration = (TextView)rowView.findViewById(R.id.expiration);
                holder.logo = (ImageView)rowView.findViewById(R.id.card_logo);
                holder.name = (TextView)rowView.findViewById(R.id.name_default_message);
                holder.space = rowView.findViewById(R.id.space);
                rowView.setTag(holder);
            }

            AQuery aq = new AQuery(rowView);

            if(creditCards.get(position) != null){
                final HashMap<String, String> cc = creditCards.get(position);
                // Shows the last 8 characters of the identifier. An identifier shorter than 8
                // makes substring throw, which ends the bind through the outer catch; that row
                // gets no click handler.
                aq.id(holder.number).text(cc.get("identifier").substring(cc.get("identifier").length() - 8));
                // "M/yyyy" prints the month without a leading zero, followed by the four-digit
                // year.
                SimpleDateFormat formatter = new SimpleDateFormat("M/yyyy");
                if(cc.get("expiration") != null){
                    // The expiration is read as epoch milliseconds and moved forward 90,000,000 ms
                    // (25 hours) before formatting, so an instant within a month's last 25 hours
                    // prints as the next month. A non-numeric value throws and ends the bind
                    // through the outer catch.
                    aq.id(holder.expiration).text(formatter.format(new Date(Long.parseLong(cc.get("expiration")) + 90000000L)));
                }else{
                    aq.id(holder.expiration).text("");
                }

                // A card without a brand has no brand JSON to read.
                if(cc.get("payment-brand") != null)
                    jsonToMap(cc.get("payment-brand"));
                // Gson parses the brand JSON into PaymentBrandEnum. Its label is turned into a
                // card.io CardType, which supplies the logo bitmap and the fallback name.
                final PaymentBrandEnum pbe = gson.fromJson(cc.get("payment-brand"),PaymentBrandEnum.class);
                CardType type = null;
                if(cc.get("payment-brand") != null){
                    type = CardType.fromString(pbe.label());
                    holder.logo.setImageBitmap(type.imageBitmap(context));
                }
                // valueOf throws for a null name and gives UNKNOWN for an unknown one, leaving the
                // flag false. Names matching a brand constant are title-cased and any other name
                // is shown as entered.
                boolean isCardNameAPaymentBrand = false;
                try {
                    if(PaymentBrandEnum.valueOf(cc.get("name")) != PaymentBrandEnum.UNKNOWN)
                        isCardNameAPaymentBrand = true;
                } catch (IllegalArgumentException | NullPointerException ex) {
                    // the card name is not a payment brand
                }
                // "default" must be present, since equals on a null value throws and the outer
                // catch ends the bind. The default card shows the spacer and a "(Default)" suffix,
                // and its dialog offers only Cancel and Delete.
                if(cc.get("default").equals("true")){
                    holder.space.setVisibility(View.VISIBLE);
                    // A missing or empty name falls back to the brand's name in title case; with
                    // no brand either, the name text is left untouched.
                    if(cc.get("name") == null || cc.get("name").equals("")){
                        if(cc.get("payment-brand") != null){
                            type = CardType.fromString(pbe.label());
                            holder.name.setText(UtilFuncs.toTitleCase(type.name) + " (Default)");
                        }
                    }else{
                        if(isCardNameAPaymentBrand)
                            holder.name.setText(UtilFuncs.toTitleCase(cc.get("name")) + " (Default)");
                        else
                            holder.name.setText(cc.get("name")  + " (Default)");
                    }
                    rowView.findViewById(R.id.normal_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(context)
                                    .title("Manage Credit Card")
                                    .positiveText("Cancel")
                                    .negativeText("Delete Card")
                                    .negativeColor(context.getResources().getColor(R.color.ErrorColor))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            // Deletion is keyed by the card's account-id.
                                            context.deleteCard(cc.get("account-id"));
                                        }
                                    })
                                    .show();
                        }
                    });
                    return rowView;
                } else {
                    holder.space.setVisibility(View.GONE);
                    if(cc.get("name") == null || cc.get("name").equals("")){
                        if(cc.get("payment-brand") != null){
                            type = CardType.fromString(pbe.label());
                            holder.name.setText(UtilFuncs.toTitleCase(type.name));
                        }
                    }else{
                        if(isCardNameAPaymentBrand)
                            holder.name.setText(UtilFuncs.toTitleCase(cc.get("name")));
                        else
                            holder.name.setText(cc.get("name"));
                    }
                    // Outside this case the dialog offers only Delete and Cancel, so the default
                    // card cannot be changed from here.
                    if(context.quickPayEntityId == null || context.quickPayEntityId.equals(0)) {
                        rowView.findViewById(R.id.normal_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new MaterialDialog.Builder(context)
                                        .title("Manage Credit Card")
                                        .positiveText("Make Default")
                                        .negativeText("Delete Card")
                                        .negativeColor(context.getResources().getColor(R.color.ErrorColor))
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                context.deleteCard(cc.get("account-id"));
                                            }

                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                context.makeDefault(cc.get("account-id"));
                                            }
                                        })
                                        .show();
                            }
                        });
                    }else{
                        rowView.findViewById(R.id.normal_layout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new MaterialDialog.Builder(context)
                                        .title("Manage Credit Card")
                                        .negativeText("Delete Card")
                                        .positiveText("Cancel")
                                        .negativeColor(context.getResources().getColor(R.color.ErrorColor))
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                context.deleteCard(cc.get("account-id"));
                                            }

                                        })
                                        .show();
                            }
                        });
                    }
                }
            }
            return rowView;
        }catch(Exception ex){
            ex.printStackTrace();
            // A recycled row would otherwise still manage the card it showed before.
            if(rowView != null)
                rowView.findViewById(R.id.normal_layout).setOnClickListener(null);
        }
        return rowView;
    }

    public void setCreditCards(List<HashMap<String, String>> cards){
        creditCards = cards;
        moveDefaultToFirstIndex();
    }

    /**
     * Moves the first map whose "default" is "true" to index 0 and keeps the others in order, so
     * [A, B, C] with C as default becomes [C, A, B]. Lists of zero or one card, or with no
     * default, are left as they are. Each map scanned needs a non-null "default" value, and the
     * list must allow remove and add.
     */
    public void moveDefaultToFirstIndex(){
        int defaultIndex = 0;
        if(creditCards.size() > 1){
            boolean foundDefault = false;
            for(int i = 0; i < creditCards.size(); i++){
                if(creditCards.get(i).get("default").equals("true")){
                    defaultIndex = i;
                    foundDefault = true;
                    break;
                }
            }
            if(foundDefault){
                HashMap<String, String> defaultHash = creditCards.get(defaultIndex);
                creditCards.remove(defaultIndex);
                creditCards.add(0, defaultHash);
            }
        }
    }

    /**
     * Flattens the top-level keys of a JSON object into strings, so nested objects come back as
     * their JSON text. A string that is not a JSON object throws JSONException.
     */
    public static HashMap<String, String> jsonToMap(String json) throws JSONException {

        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject jObject = new JSONObject(json);
        Iterator<?> keys = jObject.keys();

        while( keys.hasNext() ){
            String key = (String)keys.next();
            String value = jObject.getString(key);
            map.put(key, value);

        }

        return map;
    }

    @Override
    public int getViewTypeCount() {
        // Every card uses the same layout.
        return 1;
    }

    private class ViewHolder{
        TextView number, expiration, name;
        ImageView logo;
        View space;
    }
}
