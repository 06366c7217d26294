/*
 * Lets the user write a gift-card message, offering five preset phrases in a list, then passes
 * that message on to GiftCardPriceActivity. The recipient and gift-card ids arrive as string
 * extras from the previous screen and are forwarded unchanged. appendMessage adds a phrase to the
 * end of the text field and keeps the cursor at the end.
 */
package com.brinevan.ion.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brinevan.ion.IonRewards;
import com.brinevan.ion.R;
import com.brinevan.ion.adapters.MessageListAdapter;
import com.brinevan.ion.models.IdAndMessage;

import java.util.ArrayList;
import java.util.List;

public class GiftcardMessageActivity extends LocationControlBaseActivity {
    EditText messageText;

    String userId;
    String giftCardId;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftcard_select_message);
        messageText = (EditText) findViewById(R.id.message_text);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.tool_bar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Message");

        ((IonRewards)getApplication()).getUserIons();
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            extras = new Bundle();
        }
        // Both ids default to null when absent, and they are passed on to the next screen
        // unchanged.
        userId = extras.getString("connection-Id", null);
        giftCardId = extras.getString("giftcard-Id", null);
        ListView messageList = (ListView)findViewById(R.id.select_message_list);
        // Five preset phrases, each paired with a circular image, fill the list shown by
        // MessageListAdapter.
        List<IdAndMessage> messages = new ArrayList<IdAndMessage>();
        messages.add(new IdAndMessage(R.drawable.happy_birthday_circle, "Happy Birthday!"));
        messages.add(new IdAndMessage(R.drawable.congratulations_circle, "Congratulations!"));
        messages.add(new IdAndMessage(R.drawable.thank_you_circle, "Thank You!"));
        messages.add(new IdAndMessage(R.drawable.good_luck_circle, "Good Luck!"));
        messages.add(new IdAndMessage(R.drawable.gift_circle, "A gift for you!"));

        messageList.setAdapter(new MessageListAdapter(GiftcardMessageActivity.this, messages));


        Button next = (Button) findViewById(R.id.next_button);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever is in the field, even empty text, is sent as the message extra; nothing
                // is checked here.
                Intent intent = new Intent(getApplicationContext(), GiftCardPriceActivity.class);
                intent.putExtra("connection-Id", userId);
                intent.putExtra("giftcard-Id", giftCardId);
                intent.putExtra("message", messageText.getText().toString());
                startActivity(intent);
            }
        });


    }

    /**
     * The Up arrow behaves like Back and reports the item as handled; other items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Appends msg to the current text and moves the cursor to the end: "Hi " plus "Thank You!"
     * gives "Hi Thank You!" with the cursor at 13.
     */
    public void appendMessage(String msg){
        messageText.setText(messageText.getText() + msg);
        messageText.setSelection(messageText.getText().length(), messageText.getText().length());
    }


}
