/*
 * Tablet search screen that pairs the conversation result list held by the base class with a
 * message pane beside it. Selecting a result creates or reuses a MessageSearchListFragment. The
 * pane is fed either a stored conversation or a partial conversation from the search cache.
 * Clearing the selection removes the fragment and shows the hint text instead. The options menu
 * depends on whether that fragment exists and on the attachment state it reports through
 * onAttachmentStateChanged, while onResume reapplies bubble theme preferences that changed while
 * the screen was hidden.
 */
package com.zenmevia.android.tablet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.attachments.AttachmentType;
import com.zenmevia.android.tablet.cache.GroupsCache;
import com.zenmevia.android.tablet.cache.SearchCache;
import com.zenmevia.android.tablet.data.Conversation;
import com.zenmevia.android.tablet.dialog.ContactDetailSheet;
import com.zenmevia.android.tablet.fragment.BaseMessageListFragment;
import com.zenmevia.android.tablet.fragment.ConversationListFragment;
import com.zenmevia.android.tablet.fragment.MessageSearchListFragment;
import com.zenmevia.android.tablet.util.AlertUtil;
import com.zenmevia.android.tablet.util.AttachmentUtil;
import com.zenmevia.android.tablet.util.MenuHelper;
import com.zenmevia.android.tablet.view.EmojiContainerLayout;
import com.zenmevia.android.theme.ThemePreferences;

public class SearchActivity extends BaseSearchActivity
		implements ConversationListFragment.Callbacks, EmojiContainerLayout.OnImeShownListener,
				GroupsCache.GroupCallback, BaseMessageListFragment.Callbacks
{
	/**
	 * Null whenever no result is selected: onNothingSelected removes the fragment and
	 * onItemSelected recreates it, and the menu state is derived from whether this field is null.
	 */
	private MessageSearchListFragment messagesFragment;
	private EmojiContainerLayout emojiContainer = null;
	/**
	 * A conversation id waiting to be selected in onResume; -1 means nothing is pending.
	 */
	private int pendingSelection = -1;
	private View helperText;
	/**
	 * Re-read from the app preferences on every onResume.
	 */
	private boolean navVolumeKeys = false;
	/**
	 * Set once the list position has been corrected for the current keyboard showing, and reset
	 * when the keyboard hides.
	 */
	private boolean positionFixed = false;
	/**
	 * Last state reported by the message fragment, passed to the menu helper whenever the menu is
	 * prepared.
	 */
	private boolean addAttachmentsAllowed = true;
	/**
	 * Bubble preference values at the time the shown conversation was loaded, compared in onResume
	 * to detect a theme change.
	 */
	private boolean useBubble = false, useBubbleOutlines = false;

	/**
	 * True when either bubble preference differs from its cached value, e.g. bubbles turned on in
	 * settings while this screen was paused.
	 */
	private boolean bubblesChanged()
	{
		return (ThemePreferences.getBoolean(this, "message_list_bubble", false) != useBubble
				|| ThemePreferences.getBoolean(this, "message_list_bubble_outline",
						false) != useBubbleOutlines);
	}

	private void updateBubbleValues()
	{
		useBubble = ThemePreferences.getBoolean(this, "message_list_bubble", false);
		useBubbleOutlines = ThemePreferences.getBoolean(this, "message_list_bubble_outline", false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Both the down and up events of the volume keys are consumed so the system volume does
		// not change; navigation runs on the up event only, so one press moves exactly one thread.
		if (listFragment != null && navVolumeKeys && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN))
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				listFragment.navigateThread(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful results whose request code equals one of the three attachment type ids
		// are forwarded, and only if a message pane exists to take the attachment; every result
		// still reaches the base class.
		if (resultCode == RESULT_OK && (requestCode == AttachmentType.IMAGE.id
				|| requestCode == AttachmentType.TAKE_PHOTO.id || requestCode == AttachmentType.MISC_FILE.id)
				&& messagesFragment != null)
		{
			AttachmentType attachmentType = AttachmentType.from(requestCode);
			Uri attachmentUri = AttachmentUtil.getAttachmentUriFromIntent(attachmentType, data);

			messagesFragment.handleAttachmentResult(attachmentType, attachmentUri);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttachmentStateChanged(boolean allow)
	{
		addAttachmentsAllowed = allow;
		// Rebuilds the menu so onPrepareOptionsMenu can enable or disable the attach items with
		// the new value.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		emojiContainer = (EmojiContainerLayout)findViewById(R.id.emojiContainer);
		emojiContainer.setOnImeShownListener(this);

		// After a recreation the fragment manager restores the message pane, so the existing
		// fragment is reused rather than a second one being added into the same container.
		if (getSupportFragmentManager().findFragmentById(R.id.message_list) instanceof MessageSearchListFragment)
		{
			messagesFragment = (MessageSearchListFragment)getSupportFragmentManager().findFragmentById(R.id.message_list);
			messagesFragment.setEmojiContainer(emojiContainer);
		}
		else
		{
			messagesFragment = new MessageSearchListFragment();
			messagesFragment.setEmojiContainer(emojiContainer);
			getSupportFragmentManager().beginTransaction().add(R.id.message_list, messagesFragment).commit();
		}

		helperText = findViewById(R.id.select_result_hint);

		// Caches the current bubble preferences as the baseline for bubblesChanged.
		updateBubbleValues();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.conversation_list_activity, menu);

		super.onCreateOptionsMenu(menu);

		MenuHelper.initConversationListMenuTablet(this, menu, listFragment);

		return true;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (emojiContainer != null)
		{
			emojiContainer.hideEmojiPopup();
		}
	}

	@Override
	public void onError(int reason)
	{
		AlertUtil.showDialog(this, reason, R.string.alert_general_title);
	}

	@Override
	public void onGroupRenamed(int groupId)
	{
		Toast.makeText(this, R.string.info_group_renamed_text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onGroupsLeft(int[] conversationIds, boolean fromDelete)
	{
		Toast.makeText(this, R.string.info_group_left_text, Toast.LENGTH_SHORT).show();
		// The allowed-state check is posted to the UI thread and tests the fragment again there,
		// since onNothingSelected may have cleared it before the runnable runs.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (messagesFragment != null)
				{
					messagesFragment.checkAllowedState();
				}
			}
		});
	}

	@Override
	public void onImeHidden()
	{
		positionFixed = false;
	}

	@Override
	public void onImeShown()
	{
		// positionFixed avoids repeated relayouting
		if (listFragment != null && !positionFixed)
		{
			listFragment.checkItemPosition();
			positionFixed = true;
		}
	}

	@Override
	public void onItemSelected(int selectedConversationId)
	{
		// A pane is created only for a non-zero id when none exists, with the same setup as
		// onCreate.
		if (messagesFragment == null && selectedConversationId != 0)
		{
			messagesFragment = new MessageSearchListFragment();
			messagesFragment.setEmojiContainer(emojiContainer);
			getSupportFragmentManager().beginTransaction().add(R.id.message_list, messagesFragment).commit();
		}
		findViewById(R.id.message_list).setVisibility(View.VISIBLE);
		helperText.setVisibility(View.GONE);
		if (messagesFragment != null)
		{
			// Positive ids, e.g. 42, load that stored conversation; zero and negative ids are
			// looked up as partial search results and shown with the base class's highlight
			// patterns.
			if (selectedConversationId > 0)
			{
				messagesFragment.setConversationId(selectedConversationId, false);
			} else {
				SearchCache.PartialConversation c = getPartialConversation(selectedConversationId);
				messagesFragment.setPartialConversation(c, highlightPatterns);
			}
			// update menu options, e.g. enable contact details menu item
			supportInvalidateOptionsMenu();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Ctrl with D-pad up or down steps through threads, with up passing true; any other key
		// goes to the default handling.
		if (listFragment != null && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)
				&& event.isCtrlPressed())
		{
			listFragment.navigateThread(keyCode == KeyEvent.KEYCODE_DPAD_UP);
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onNothingSelected()
	{
		if (messagesFragment != null)
		{
			try
			{
				// The field is nulled and the menu invalidated only if the commit call does not
				// throw, so a failed removal keeps the old fragment reference.
				getSupportFragmentManager().beginTransaction().remove(messagesFragment).commit();
				messagesFragment = null;
				supportInvalidateOptionsMenu();
			}
			catch (Exception e)
			{
				// fragment removal can fail in some cases
			}

		}
		// The container and hint are toggled even when there was no fragment to remove.
		findViewById(R.id.message_list).setVisibility(View.GONE);
		helperText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Attachment and contact items act only while a conversation is selected; every item is
		// still passed to the base class afterwards.
		Conversation conversation = listFragment.getSelectedConversation();
		if (conversation != null)
		{
			if (item.getItemId() == R.id.menu_attach_image)
			{
				AttachmentUtil.addNewAttachment(this, AttachmentType.IMAGE);
			}
			else if (item.getItemId() == R.id.menu_take_photo)
			{
				AttachmentUtil.addNewAttachment(this, AttachmentType.TAKE_PHOTO);
			}
			else if (item.getItemId() == R.id.menu_attach_file)
			{
				AttachmentUtil.addNewAttachment(this, AttachmentType.MISC_FILE);
			}
			else if (item.getItemId() == R.id.showContactDetails)
			{
				ContactDetailSheet.showContactSheet(this, conversation);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuHelper.prepareConversationListMenuTablet(menu, listFragment, messagesFragment != null,
				addAttachmentsAllowed);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		navVolumeKeys = App.getPreferences().navigateThreadsViaVolumeKeys();

		// The pending id is cleared before onItemSelected runs, so the selection is applied only
		// once.
		if (pendingSelection != -1)
		{
			int conversationId = pendingSelection;
			pendingSelection = -1;
			onItemSelected(conversationId);
		}
		// if bubble theme changed, update fragment
		if (bubblesChanged())
		{
			updateBubbleValues();
			// update if needed
			if (messagesFragment != null && listFragment != null && listFragment.getSelectedConversation() != null)
			{
				// Reloading the selected conversation redraws its messages with the new bubble
				// style.
				messagesFragment.setConversationId(listFragment.getSelectedConversation().getId(), false);
			}
		}

		if (emojiContainer != null)
		{
			emojiContainer.requestFocus();
		}
	}

	@Override
	public void onSelectionUpdated()
	{
		// Refreshes the shown messages and hides the hint, even when no pane exists.
		if (messagesFragment != null)
		{
			messagesFragment.updateMessages();
		}
		helperText.setVisibility(View.GONE);
	}
}
