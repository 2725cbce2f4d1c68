/*
 * Hosts an emoji picker: a row of category tab views, a keyboard toggle button and a backspace
 * button around one EmojiView grid inside a scrolling layout. onFinishInflate connects every
 * button to onClick and restores the tab stored in preferences. Choosing a tab fills the grid with
 * that category's image resource ids, scrolls back to the top and stores the tab's number. Emoji
 * taps in the grid come back through onEmojiSelected and are passed to Callbacks unchanged.
 * Keyboard and backspace clicks go to their own listener or callback, and either may be left null.
 */
package com.zenmevia.android.tablet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmevia.android.lib.tablet.R;
import com.zenmevia.android.tablet.App;
import com.zenmevia.android.tablet.util.EmojiParser;
import com.zenmevia.android.tablet.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class EmojiKeyboardView extends LinearLayout implements View.OnClickListener, EmojiView.OnEmojiSelectedListener {

  public interface Callbacks {

    void onEmojiSelected(String text, boolean smiley);

    void onBackspaceSelected();

    void onEmojiShown(boolean showEmojiKeyboard);

    void onEmojiHidden();
  }

  public interface OnKeyboardSelectedListener {

    void onKeyboardSelected();
  }

  /**
   * Toggle button; setImeOpen changes the image of its child with id icon to show the open or
   * closed state.
   */
  private View keyboard = null;

  private ImageView keyboardIcon = null;

  private View smileyTab = null;

  private View recentlyTab = null;

  private View emojiTab = null;

  private View flowerTab = null;

  private View bellTab = null;

  private View carTab = null;

  private View etcTab = null;

  private View backspace = null;

  /**
   * Currently highlighted tab. It is null until a tab is first selected, and setSelectedTab
   * compares it by reference.
   */
  private View selectedTab = null;

  /**
   * Scrolling container around the grid; setSelectedTab scrolls it back to the top on each tab
   * change.
   */
  private View emojiLayout = null;

  private EmojiView emojis = null;

  private Callbacks callbacks = null;

  private OnKeyboardSelectedListener onKeyboardSelectedListener = null;

  /**
   * Maps each tab's persisted number to the view id the layout uses for it. Preferences store the
   * numbers, so changing them would restore a different tab than the one last used.
   */
  public enum EmojiTab {

    SMILEY(1, R.id.smileyTab),

    RECENT(2, R.id.recentlyTab),

    EMOJI(3, R.id.emojiTab),

    FLOWER(4, R.id.flowerTab),

    BELL(5, R.id.bellTab),

    CAR(6, R.id.carTab),

    ETC(7, R.id.etcTab);

    public final int tabId;

    public final int resId;

    EmojiTab(int tabId, int resId) {

      this.tabId = tabId;
      this.resId = resId;
    }

    /**
     * Searches the constants in order. A number that matches none gives null, and onFinishInflate
     * then leaves every tab unselected.
     */
    public static EmojiTab from(int tabId) {

      for (EmojiTab tab : values()) {
        if (tabId == tab.tabId) {
          return tab;
        }
      }
      return null;
    }
  }

  public EmojiKeyboardView(Context context, AttributeSet attrs) {

    super(context, attrs);
  }

  /**
   * Selecting the tab that is already selected returns at once, so the recent list is rebuilt only
   * when switching to that tab, not on repeated taps. Passing null only dims the old tab and
   * leaves the grid, the scroll position and the stored tab unchanged.
   */
  private void setSelectedTab(View newSelectedTab) {

    if (newSelectedTab == selectedTab) {
      return;
    }

    if (selectedTab != null) {
      selectedTab.setSelected(false);
      selectedTab.findViewById(R.id.tabIcon).setAlpha(0.5f);
    }

    if (newSelectedTab == null) {
      return;
    }

    newSelectedTab.setSelected(true);
    newSelectedTab.findViewById(R.id.tabIcon).setAlpha(1.0f);

    // Tabs are matched by equality against the fields. Only the recent tab builds its array when
    // it is selected; the others use fixed arrays from EmojiParser.
    Preferences preferences = App.getPreferences();
    if (newSelectedTab.equals(smileyTab)) {
      emojis.setEmojiResIds(EmojiParser.smileys);
    }
    else if (newSelectedTab.equals(emojiTab)) {
      emojis.setEmojiResIds(EmojiParser.emojiSmiley);
    }
    else if (newSelectedTab.equals(flowerTab)) {
      emojis.setEmojiResIds(EmojiParser.emojiFlower);
    }
    else if (newSelectedTab.equals(bellTab)) {
      emojis.setEmojiResIds(EmojiParser.emojiBell);
    }
    else if (newSelectedTab.equals(carTab)) {
      emojis.setEmojiResIds(EmojiParser.emojiCar);
    }
    else if (newSelectedTab.equals(etcTab)) {
      emojis.setEmojiResIds(EmojiParser.emojiOther);
    }
    else if (newSelectedTab.equals(recentlyTab)) {

      // get recently used emojis from preferences and map them to res ids

      String[] recentlyEmojis = null;

      // The stored value is a space-separated list with the newest entry first, as EmojiView
      // writes it. Entries that EmojiParser cannot resolve are dropped, so "a b c" with b unknown
      // shows two emojis.
      String s = preferences.getRecentlyUsedEmojis();
      if (s != null) {
        recentlyEmojis = s.split(" ");
      }

      List<Integer> emojiResIds = new ArrayList<Integer>();
      Context context = getContext();
      if (recentlyEmojis != null) {
        for (String emoji : recentlyEmojis) {
          Integer emojiResId = EmojiParser.getEmojiResource(context, emoji);
          if (emojiResId != null) {
            emojiResIds.add(emojiResId);
          }
        }
      }

      // This local array shadows the field, which is why the field is written as this.emojis
      // below.
      int[] emojis = new int[emojiResIds.size()];
      int i = 0;
      for (Integer emojiResId : emojiResIds) {
        emojis[i++] = emojiResId;
      }
      this.emojis.setEmojiResIds(emojis);
    }

    // reset scroll position
    emojiLayout.scrollTo(0, 0);

    // save selected tab in preferences
    for (EmojiTab tab : EmojiTab.values()) {
      // Looks up the persisted number from the view id; the break stops at the first match.
      if (tab.resId == newSelectedTab.getId()) {
        preferences.setLastEmojiTab(tab.tabId);
        break;
      }
    }

    selectedTab = newSelectedTab;
  }

  @Override
  public void onClick(View v) {

    if (v.equals(keyboard)) {
      if (onKeyboardSelectedListener != null) {
        onKeyboardSelectedListener.onKeyboardSelected();
      }
    }
    else if (v.equals(backspace)) {
      if (callbacks != null) {
        callbacks.onBackspaceSelected();
      }
    }
    else if (v.findViewById(R.id.tabIcon) != null) {
      setSelectedTab(v);
    }
  }

  @Override
  public void onEmojiSelected(String text, boolean smiley) {

    if (callbacks != null) {
      callbacks.onEmojiSelected(text, smiley);
    }
  }

  @Override
  protected void onFinishInflate() {

    super.onFinishInflate();

    keyboard = findViewById(R.id.keyboard);
    keyboardIcon = (ImageView) keyboard.findViewById(R.id.icon);
    smileyTab = findViewById(R.id.smileyTab);
    recentlyTab = findViewById(R.id.recentlyTab);
    emojiTab = findViewById(R.id.emojiTab);
    flowerTab = findViewById(R.id.flowerTab);
    bellTab = findViewById(R.id.bellTab);
    carTab = findViewById(R.id.carTab);
    etcTab = findViewById(R.id.etcTab);
    backspace = findViewById(R.id.backspace);

    keyboard.setOnClickListener(this);
    smileyTab.setOnClickListener(this);
    recentlyTab.setOnClickListener(this);
    emojiTab.setOnClickListener(this);
    flowerTab.setOnClickListener(this);
    bellTab.setOnClickListener(this);
    carTab.setOnClickListener(this);
    etcTab.setOnClickListener(this);
    backspace.setOnClickListener(this);

    emojiLayout = findViewById(R.id.emojiLayout);
    emojis = (EmojiView) findViewById(R.id.emojis);
    emojis.setOnEmojiSelectedListener(this);

    // This runs after the grid and the scroll layout are found, because setSelectedTab needs
    // emojis and emojiLayout to be non-null.
    EmojiTab last = EmojiTab.from(App.getPreferences().getLastEmojiTab());
    if (last != null) {
      setSelectedTab(findViewById(last.resId));
    }
  }

  public void setCallbacks(Callbacks callbacks) {

    this.callbacks = callbacks;
  }

  public void setImeOpen(boolean open) {

    // true shows keyboard_icon and false shows keyboard_close.
    keyboardIcon.setImageResource(open ? R.drawable.keyboard_icon : R.drawable.keyboard_close);
  }

  public void setOnKeyboardSelectedListener(OnKeyboardSelectedListener listener) {

    this.onKeyboardSelectedListener = listener;
  }
}
