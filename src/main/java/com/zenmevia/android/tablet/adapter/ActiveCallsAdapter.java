/*
 * List adapter that renders the active calls held in its own list, which setCalls replaces
 * wholesale, and routes the row buttons' clicks back to CallsCache. Each row shows the caller's
 * name and avatar plus controls chosen by the call's state: a spinner for a pending call, and a
 * spinner that turns into a connectivity error for a hung-up call. No controls appear when calls
 * are not placed remotely; otherwise hang-up, accept and speaker buttons appear, gated by the call
 * init preference. Button views carry the call id or the Call as their tag, which onClick reads
 * back.
 */
package com.zenmevia.android.tablet.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.cache.CallsCache;
import com.zenmevia.android.tablet.cache.ContactsCache;
import com.zenmevia.android.tablet.data.Call;
import com.zenmevia.android.tablet.data.Contact;
import com.zenmevia.android.tablet.i18n.I18n;
import com.zenmevia.android.tablet.view.TypingView;
import com.zenmevia.android.theme.util.ColoredAvatarUtil;
import com.zenmevia.android.theme.util.RoundedAvatarDrawable;
import com.zenmevia.android.theme.util.ThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class ActiveCallsAdapter extends BaseAdapter implements View.OnClickListener
{
	/**
	 * Owned copy of the calls; setCalls clears and refills it, so later changes to the caller's
	 * list do not change what is shown.
	 */
	private final List<Call> calls = new ArrayList<Call>();

	private Context context = null;

	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows skip the view
	 * lookups.
	 */
	private static class ViewHolder
	{
		private View duration;
		private View ongoing;
		private TextView date;
		private TextView name;
		private ImageView callImage;
		private ImageView avatarImage;
		private TypingView avatarTyping;
		private View call;
		private ImageView hangup;
		private ImageView accept;
		private ImageView speaker;
		private View progress;
		private View connectivityError;
	}

	public ActiveCallsAdapter(Context context)
	{
		super();
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return calls.size();
	}

	@Override
	public Call getItem(int position)
	{
		return (Call)calls.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		if (view == null)
		{
			view = LayoutInflater.from(context).inflate(R.layout.call_list_item, parent, false);

			holder = new ViewHolder();
			view.setTag(holder);

			holder.duration = view.findViewById(R.id.duration);
			holder.ongoing = view.findViewById(R.id.ongoing);
			holder.date = (TextView)view.findViewById(R.id.date);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.callImage = (ImageView)view.findViewById(R.id.callImage);
			holder.avatarImage = (ImageView)view.findViewById(R.id.avatarImage);
			holder.avatarTyping = (TypingView)view.findViewById(R.id.avatarTyping);
			holder.call = view.findViewById(R.id.call);
			holder.hangup = (ImageView)view.findViewById(R.id.hangup);
			holder.accept = (ImageView)view.findViewById(R.id.accept);
			holder.speaker = (ImageView)view.findViewById(R.id.speaker);
			holder.progress = view.findViewById(R.id.progress);
			holder.connectivityError = view.findViewById(R.id.connectivityError);

			// tint drawables
			holder.accept
					.setImageDrawable(ThemeUtil.getTintDrawable(holder.accept.getDrawable(), context.getResources()
							.getColor(R.color.active_call_badge_color)));
			holder.hangup
					.setImageDrawable(ThemeUtil.getTintDrawable(holder.hangup.getDrawable(), context.getResources()
							.getColor(R.color.hangup_call_color)));

			// One listener, this adapter, serves all four buttons; onClick tells them apart by
			// view id.
			holder.hangup.setOnClickListener(this);
			holder.accept.setOnClickListener(this);
			holder.speaker.setOnClickListener(this);
			holder.connectivityError.setOnClickListener(this);
		}
		else
		{
			holder = (ViewHolder)view.getTag();
		}

		final Call call = getItem(position);

		String displayName = null;
		// An empty or null address shows the unknown-caller text; otherwise the contact's name is
		// used, falling back to the raw address when no contact matches.
		if (TextUtils.isEmpty(call.getAddress()))
		{
			displayName = context.getString(R.string.unknown_caller_name);
		}

		Contact contact = null;
		if (displayName == null)
		{
			contact = ContactsCache.getInstance().getContact(call.getAddress());

			displayName = contact != null ? contact.getName() : call.getAddress();
		}

		// Every visibility and tag is reset on each bind because the row may have been recycled
		// from another call.
		holder.call.setVisibility(View.GONE);
		holder.duration.setVisibility(View.INVISIBLE);
		holder.ongoing.setVisibility(View.VISIBLE);
		// hangup and accept carry the call id as an Integer, while speaker and connectivityError
		// carry the Call itself, matching the casts in onClick.
		holder.hangup.setTag(call.getCallId());
		holder.accept.setTag(call.getCallId());
		holder.speaker.setTag(call);
		holder.connectivityError.setTag(call);

		long hangupDate = call.getHangupDate();
		if (call instanceof CallsCache.PendingCall)
		{
			// call initiation pending
			holder.hangup.setVisibility(View.GONE);
			holder.accept.setVisibility(View.GONE);
			holder.speaker.setVisibility(View.GONE);
			holder.progress.setVisibility(View.VISIBLE);
			holder.connectivityError.setVisibility(View.GONE);
		}
		else if (hangupDate > 0)
		{
			holder.hangup.setVisibility(View.GONE);
			holder.accept.setVisibility(View.GONE);
			holder.speaker.setVisibility(View.GONE);
			// A hang-up older than 8 seconds shows the error at once; a newer one shows the
			// spinner and schedules a recheck. Example: hung up at 10 000 ms and bound at 13 000
			// ms, the difference of 3 000 is not over 8 000, so the spinner shows until the
			// delayed task runs.
			if (System.currentTimeMillis() - hangupDate > 8000L)
			{
				holder.progress.setVisibility(View.GONE);
				holder.connectivityError.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.progress.setVisibility(View.VISIBLE);
				holder.connectivityError.setVisibility(View.GONE);

				final ViewHolder pendingHolder = holder;
				final int callId = call.getCallId();
				// show the connectivity error if the row still shows this call after the timeout
				view.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Call c = (Call)pendingHolder.connectivityError.getTag();
						// Comparing the call id in the row's current tag with the captured one
						// leaves a row that has since been rebound to another call untouched.
						if (c.getCallId() == callId)
						{
							pendingHolder.progress.setVisibility(View.GONE);
							pendingHolder.connectivityError.setVisibility(View.VISIBLE);
						}
					}
				}, 8000L);
			}
		}
		else if (!CallsCache.PLACE_CALLS_REMOTELY)
		{
			// When calls are not placed remotely, no call controls are shown.
			holder.hangup.setVisibility(View.GONE);
			holder.accept.setVisibility(View.GONE);
			holder.speaker.setVisibility(View.GONE);
			holder.progress.setVisibility(View.GONE);
			holder.connectivityError.setVisibility(View.GONE);
		}
		else
		{
			// With call init off, no buttons show. With it on, hang-up and speaker show, and
			// accept is added only while the call is ringing.
			boolean callInitEnabled = App.getPreferences().isCallInitEnabled();
			holder.hangup.setVisibility(callInitEnabled ? View.VISIBLE : View.GONE);
			holder.accept.setVisibility(!callInitEnabled || call.getStatus() != Call.Status.RINGING ? View.GONE
					: View.VISIBLE);
			holder.speaker.setVisibility(!callInitEnabled ? View.GONE : View.VISIBLE);
			holder.progress.setVisibility(View.GONE);
			holder.connectivityError.setVisibility(View.GONE);
		}

		holder.date.setVisibility(View.GONE);
		holder.name.setText(displayName);
		holder.callImage.setImageResource(call.isIncoming() ? R.drawable.call_incoming
				: R.drawable.call_outgoing_active);

		holder.avatarTyping.setMsisdn(call.getAddress());
		if (contact != null)
		{
			// get contact image
			ContactsCache.getInstance().setAvatarImage(contact, holder.avatarImage, true);
		}
		else
		{
			// set avatar
			Bitmap coloredAvatar = ColoredAvatarUtil.create(context, null, I18n.normalizeMsisdnApi(call.getAddress()));
			holder.avatarImage.setImageDrawable(new RoundedAvatarDrawable(coloredAvatar));
			holder.avatarImage.setTag(null);
		}

		// A ringing incoming call always shows the speaker-off icon; otherwise the icon is
		// call_speaker_off while speakerphone is on and call_speaker_on while it is off.
		if (call.isIncoming() && call.getStatus() == Call.Status.RINGING)
		{
			holder.speaker.setImageResource(R.drawable.call_speaker_off);
		}
		else
		{
			holder.speaker
					.setImageResource(call.isSpeakerPhoneOn() ? R.drawable.call_speaker_off : R.drawable.call_speaker_on);
		}

		// setImageResource loads an untinted drawable, so the tint is reapplied after either
		// branch.
		holder.speaker.setImageDrawable(ThemeUtil.getTintDrawable(holder.speaker.getDrawable(), context.getResources()
				.getColor(R.color.secondary_text_color)));

		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids come from Call.getId, and the adapter reports them as stable.
		return true;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.hangup)
		{
			// Only positive call ids are sent to CallsCache, with code 0 for this button.
			int callId = (Integer)v.getTag();
			if (callId > 0)
			{
				CallsCache.getInstance().controlCall(callId, 0);
			}
		}
		else if (id == R.id.speaker)
		{
			Call call = (Call)v.getTag();
			if (call != null)
			{
				boolean speakerOn = call.isSpeakerPhoneOn();

				// For a ringing incoming call the speaker button sends code 2 and leaves the local
				// speaker flag alone.
				if (call.isIncoming() && call.getStatus() == Call.Status.RINGING)
				{
					CallsCache.getInstance().controlCall(call.getCallId(), 2);
				}
				else
				{
					// Otherwise the local flag flips first, then the icon and code follow the old
					// value: on switches to the on icon with code 4, and off switches to the off
					// icon with code 3.
					call.setSpeakerPhoneOn(!speakerOn);

					ImageView speaker = (ImageView)v;
					speaker.setImageResource(speakerOn ? R.drawable.call_speaker_on : R.drawable.call_speaker_off);
					CallsCache.getInstance().controlCall(call.getCallId(), speakerOn ? 4 : 3);

					// re-tint
					speaker.setImageDrawable(ThemeUtil.getTintDrawable(speaker.getDrawable(), context.getResources()
							.getColor(R.color.secondary_text_color)));
				}
			}
		}
		else if (id == R.id.accept)
		{
			int callId = (Integer)v.getTag();
			if (callId > 0)
			{
				CallsCache.getInstance().controlCall(callId, 1);
			}
		}
		else if (id == R.id.connectivityError)
		{
			// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; a
			// device with no handler for the link is ignored.
			Context context = App.getContext();
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.call_log_faq_url)));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				context.startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
			}
		}
	}

	public void setCalls(List<Call> calls)
	{
		// Because the list is cleared first, passing an empty list empties the adapter; the list
		// view is then told to redraw.
		this.calls.clear();
		this.calls.addAll(calls);

		notifyDataSetChanged();
	}
}
