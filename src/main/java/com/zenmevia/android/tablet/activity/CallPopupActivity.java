/*
 * Shows a popup for the call whose id arrives in the "callId" intent extra, filling caller name,
 * number and avatar from the calls and contacts caches. A click on any action button hands the
 * call id and the clicked view's id to CallControlActivity and closes the popup. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, closes the popup once the shown
 * call is no longer RINGING. The views are rebuilt and refilled after a configuration change, and
 * the lock-screen window flags are recomputed on each resume.
 */
package com.zenmevia.android.tablet.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.theming.ThemedTabletActivity;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;
import com.zenmevia.android.theme.util.ThemeUtil;

public class CallPopupActivity extends ThemedTabletActivity implements View.OnClickListener
{
	private View header = null;
	private ImageView avatar = null;
	private TextView name = null;
	private TextView number = null;
	private View background = null;
	private View actionWrapper = null;
	private View dismiss = null;
	private View mute = null;
	private View accept = null;
	private View callBack = null;
	private View respondMessage = null;
	
	/**
	 * Id of the call on screen, set by handleIntent and 0 when the extra is absent; onClick
	 * forwards it and the receiver compares broadcasts against it.
	 */
	private int callId = 0;
	
	private CallStatusUpdateReceiver receiver = null;
		
	/**
	 * Needs initView to have run, since it writes to the view fields. If the cache has no call for
	 * the id, nothing is updated and the views keep their earlier content.
	 */
	private void handleIntent(Intent intent)
	{
		callId = intent.getIntExtra("callId", 0);
		Call call = CallsCache.getInstance().getCall(callId);
		if(call != null)
		{
			String address = call.getAddress();
			boolean isValidAddress = !TextUtils.isEmpty(address);
			Contact contact = null;
			if(isValidAddress)
			{
				contact = ContactsCache.getInstance().getContact(address);
				respondMessage.setVisibility(View.VISIBLE);
			}
			else
				respondMessage.setVisibility(View.GONE);
			// With no matching contact, the raw address stands in as the name, or the
			// unknown-caller string if the address is empty, and the number row is hidden.
			if(contact == null)
			{
				if(isValidAddress)
					name.setText(address);
				else
					name.setText(R.string.unknown_caller_name);
				
				number.setVisibility(View.GONE);
			}
			else
			{
				// For a contact with several numbers, the one whose normalized form equals the
				// address adds its type, e.g. a type of "Mobile" gives "<address> - Mobile". Any
				// exception during this lookup is ignored, so the number is shown without a
				// suffix.
				try
				{
					// Append the number type if there's more than one number
					if(contact.getMsisdns().length > 1)
						for(int i=0;i<contact.getMsisdns().length;i++)
							if(address.equals(I18n.normalizeMsisdn(contact.getMsisdns()[i])))
							{
								String numberType = contact.getMsisdnsType()[i];
								if(!TextUtils.isEmpty(numberType))
									address += " - " + numberType;
								break;
							}
				} 
				catch(Exception e) { }
				
				number.setVisibility(View.VISIBLE);
				name.setText(contact.getName());
				number.setText(address);
			}
			
			if(App.getPreferences().isCallInitEnabled())
			{
				actionWrapper.setVisibility(View.VISIBLE);
			}
			else
			{
				actionWrapper.setVisibility(View.GONE);				
			}
			
			// Call back is offered only for a non-empty address and only when calls are not placed
			// remotely.
			callBack.setVisibility((isValidAddress && !CallsCache.PLACE_CALLS_REMOTELY) ? View.VISIBLE : View.GONE);
			
			if(contact != null)
				ContactsCache.getInstance().setAvatarImage(contact, avatar, true);
			else
			{
				// Without a contact, an avatar is generated from the normalized address of the
				// call.
				Bitmap avatarImage =  ColoredAvatarUtil.create(this, null, I18n.normalizeMsisdnApi(call.getAddress()));
				avatar.setImageDrawable(new RoundedAvatarDrawable(avatarImage));
				avatar.setTag(null);
			}
		}
	}
	
	/**
	 * Inflates the layout and rebinds every view field and click listener; the new views are
	 * empty, so handleIntent has to run afterwards to fill them.
	 */
	private void initView()
	{
		setContentView(R.layout.call_popup_activity);
		
		header = findViewById(R.id.header);
		avatar = findViewById(R.id.avatar);
		name = findViewById(R.id.name);
		number = findViewById(R.id.number);
		background = findViewById(R.id.background);
		actionWrapper = findViewById(R.id.action_wrapper);
		dismiss = findViewById(R.id.dismiss);
		mute = findViewById(R.id.mute);
		accept = findViewById(R.id.accept);
		callBack = findViewById(R.id.callBack);
		respondMessage = findViewById(R.id.respondMessage);
		
		dismiss.setOnClickListener(this);
		mute.setOnClickListener(this);
		accept.setOnClickListener(this);
		callBack.setOnClickListener(this);
		respondMessage.setOnClickListener(this);
		
		ImageView logo = findViewById(R.id.logo);
		logo.setImageDrawable(ThemeUtil.getTintDrawable(this, logo.getDrawable(), R.color.actionbar_title_color, true));
		
		header.setBackgroundColor(getResources().getColor(R.color.actionbar_background_color));
		background.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.window_background_color)));
		getWindow().setBackgroundDrawableResource(R.color.notify_pupup_window_background_color);
	}
	
	private void updateWindowFlags()
	{
		// If the device is locked and we want to show the popup, add the lock screen window flags
		if(((KeyguardManager)getSystemService(KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode() && App.getPreferences().showCallPopupIfLocked())
			getWindow().addFlags(7865344);
		else
			getWindow().clearFlags(5768320);
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(this, CallControlActivity.class);
		// SINGLE_TOP lets a CallControlActivity already at the top receive this intent instead of
		// a new instance being created; the clicked view id tells it which button was pressed.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("callId", callId);
		intent.putExtra("clickedView", v.getId());
		startActivity(intent);
		
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		initView();
		handleIntent(getIntent());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		initView();
		
		receiver = new CallStatusUpdateReceiver();
		registerReceiver(receiver, new IntentFilter("com.zenmevia.android.tablet.CALL_STATUS_CHANGED"));
		
		handleIntent(getIntent());
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The null check and reset keep the receiver from being unregistered twice.
		if(receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Storing the new intent makes the refill in onConfigurationChanged show this call rather
		// than the one that launched the activity.
		setIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The lock state can differ each time the popup comes back, so the flags are recomputed
		// here.
		updateWindowFlags();
	}
	
	private class CallStatusUpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.zenmevia.android.tablet.CALL_STATUS_CHANGED".equals(action))
			{
				int callId = intent.getIntExtra("callId", 0);
				Call.Status status = (Call.Status)intent.getSerializableExtra("status");
				// If the call we're currently showing is no longer ringing, finish the activity
				if(callId == CallPopupActivity.this.callId && status != Call.Status.RINGING)
					CallPopupActivity.this.finish();
			}
		}
	}
}
