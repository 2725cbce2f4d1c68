/*
 * Holds integer ids for views and menu items, used with findViewById, View.getId and menu item
 * lookups to find or tell apart widgets in inflated layouts. Every field is a static final int
 * with a literal value, so it is a compile-time constant: javac copies it into the classes that
 * use it, and it can serve as a case label in a switch over a clicked view's id. The values are
 * listed in strictly ascending order, so all are distinct, which such a switch needs, since
 * duplicate case labels fail to compile.
 */
package com.zenmevia.android.lib.tablet;

public final class R$id {
    /**
     * findViewById searches only the view it is called on and its children, so an id can be reused
     * across layouts; the lookup finds the match in the hierarchy being searched, and returns null
     * when there is none.
     */
    public static final int accept = 2131296262;
    public static final int action_wrapper = 2131296314;
    public static final int activatePremiumButton = 2131296316;
    public static final int activeCalls = 2131296317;
    /**
     * Names that share a prefix, like add, addAttachment and addEmoji, are unrelated numbers, so
     * don't derive one id from another by arithmetic. The values are not consecutive either:
     * attContainer is 2131296329 while address just before it is 2131296322, so adding one to an
     * id does not reach the next field.
     */
    public static final int add = 2131296319;
    public static final int addAttachment = 2131296320;
    public static final int addEmoji = 2131296321;
    public static final int address = 2131296322;
    public static final int attContainer = 2131296329;
    public static final int attSeparatorLine = 2131296330;
    public static final int attach = 2131296331;
    public static final int attachment = 2131296332;
    public static final int attachments = 2131296334;
    public static final int avatar = 2131296336;
    public static final int avatarImage = 2131296337;
    public static final int avatarTyping = 2131296338;
    public static final int background = 2131296339;
    public static final int backgroundImage = 2131296340;
    public static final int backspace = 2131296341;
    public static final int badgeCount = 2131296342;
    public static final int bannerText = 2131296343;
    public static final int bellTab = 2131296345;
    public static final int bodyLegacyLogin = 2131296347;
    public static final int bodyLoginProgress = 2131296348;
    public static final int bodyNewLogin = 2131296349;
    public static final int bottomSheetBackground = 2131296352;
    public static final int bottom_sheet_gridview = 2131296353;
    public static final int bs_list_image = 2131296356;
    public static final int bs_list_image_right = 2131296357;
    public static final int bs_list_title = 2131296358;
    /**
     * View ids also key saved view state: a view with an id has its state saved and restored under
     * that id, so two views sharing one id within a hierarchy can overwrite each other's state.
     */
    public static final int bubble = 2131296359;
    public static final int call = 2131296371;
    public static final int callBack = 2131296372;
    public static final int callIcon = 2131296373;
    public static final int callImage = 2131296374;
    public static final int callList = 2131296375;
    public static final int callLog = 2131296376;
    public static final int carTab = 2131296378;
    public static final int carrier = 2131296379;
    public static final int carrier_button = 2131296380;
    public static final int carrier_icon = 2131296381;
    public static final int carrier_radio = 2131296382;
    public static final int check = 2131296386;
    public static final int checkbox = 2131296387;
    public static final int close = 2131296396;
    public static final int compose = 2131296400;
    public static final int composePanel = 2131296401;
    public static final int connectivityError = 2131296402;
    public static final int contactBottomSheetHeader = 2131296403;
    public static final int contactName = 2131296404;
    public static final int content = 2131296406;
    public static final int contentContainer = 2131296407;
    public static final int contentDark = 2131296408;
    public static final int contentFrame = 2131296409;
    public static final int contentLight = 2131296410;
    public static final int conversation_item = 2131296416;
    public static final int conversation_list = 2131296417;
    public static final int conversation_widget_item = 2131296418;
    public static final int conversations = 2131296419;
    public static final int copyMessage = 2131296421;
    public static final int counter = 2131296422;
    public static final int country = 2131296423;
    public static final int create = 2131296424;
    public static final int create_new_message = 2131296426;
    public static final int create_new_message_image = 2131296427;
    public static final int date = 2131296433;
    public static final int dateContainer = 2131296434;
    public static final int dateText = 2131296435;
    /**
     * delete, deleteAttachment, deleteConversation and deleteMessage are four distinct values,
     * 2131296440 through 2131296443; a click handler must match the exact id, since a check on one
     * never covers the others.
     */
    public static final int delete = 2131296440;
    public static final int deleteAttachment = 2131296441;
    public static final int deleteConversation = 2131296442;
    public static final int deleteMessage = 2131296443;
    public static final int dialPrefix = 2131296450;
    public static final int dismiss = 2131296454;
    public static final int dividerDark = 2131296455;
    public static final int dividerLight = 2131296456;
    /**
     * dot1, dot2 and dot3 hold 2131296457, 2131296458 and 2131296459, which are consecutive here.
     * Code should still name each field rather than compute dot1 + i, because resource ids are
     * assigned at build time and consecutive values are not guaranteed once resources change.
     */
    public static final int dot1 = 2131296457;
    public static final int dot2 = 2131296458;
    public static final int dot3 = 2131296459;
    public static final int downloading = 2131296460;
    public static final int draft = 2131296461;
    public static final int draftAttachment = 2131296462;
    public static final int drawerLayout = 2131296463;
    public static final int duration = 2131296465;
    public static final int editor = 2131296468;
    public static final int email_developer = 2131296469;
    public static final int emojiContainer = 2131296470;
    public static final int emojiLayout = 2131296471;
    public static final int emojiTab = 2131296472;
    public static final int emojis = 2131296473;
    public static final int empty = 2131296474;
    public static final int etcTab = 2131296479;
    public static final int failed = 2131296485;
    public static final int fileName = 2131296486;
    public static final int fileSize = 2131296487;
    public static final int flowerTab = 2131296495;
    public static final int footerEmpty = 2131296497;
    public static final int footerWithLoginLink = 2131296499;
    public static final int forwardMessage = 2131296501;
    public static final int friendList = 2131296502;
    public static final int getOnPlayLinkContainer = 2131296505;
    public static final int googleConnect = 2131296507;
    /**
     * googleSignin1 and googleSignin2 are distinct values (2131296508 and 2131296509), so a lookup
     * by one never returns the view tagged with the other.
     */
    public static final int googleSignin1 = 2131296508;
    public static final int googleSignin2 = 2131296509;
    public static final int groupCount = 2131296510;
    public static final int groupLeaveIcon = 2131296511;
    public static final int groupMenu = 2131296512;
    public static final int groupName = 2131296513;
    public static final int hangup = 2131296515;
    public static final int header = 2131296516;
    public static final int headerDark = 2131296517;
    public static final int headerDefault = 2131296518;
    public static final int headerEmpty = 2131296519;
    public static final int headerLight = 2131296520;
    public static final int icon = 2131296524;
    public static final int iconLeft = 2131296525;
    public static final int iconRead = 2131296526;
    public static final int iconRight = 2131296527;
    public static final int image = 2131296531;
    public static final int initCall = 2131296533;
    public static final int invite = 2131296534;
    public static final int itemImage = 2131296537;
    public static final int itemTitle = 2131296538;
    public static final int keyboard = 2131296541;
    public static final int left = 2131296545;
    public static final int like = 2131296547;
    public static final int list = 2131296551;
    /**
     * list (2131296551) and listView (2131296553) are different ids, so a lookup with one never
     * returns a view tagged with the other, even though the names are close.
     */
    public static final int listView = 2131296553;
    public static final int loadingText = 2131296555;
    public static final int lockMessage = 2131296556;
    public static final int loginProgressFragment = 2131296557;
    public static final int logo = 2131296559;
    public static final int mail = 2131296561;
    public static final int mailSeparator = 2131296562;
    public static final int marketReview = 2131296565;
    public static final int membersList = 2131296568;
    /**
     * Ids used for menu items are compared with MenuItem.getItemId in a selection callback;
     * because the values are compile-time constants, a switch on that result can list them as
     * cases.
     */
    public static final int menu_attach_file = 2131296569;
    public static final int menu_attach_image = 2131296570;
    public static final int menu_take_photo = 2131296572;
    public static final int message = 2131296573;
    public static final int messageHeader = 2131296574;
    public static final int message_list = 2131296575;
    public static final int message_list_compose_shadow = 2131296576;
    public static final int miscMultimedias = 2131296579;
    public static final int missed = 2131296580;
    public static final int msg_date = 2131296581;
    public static final int msg_group_date = 2131296583;
    public static final int msg_premium_banner = 2131296584;
    public static final int msg_separator = 2131296585;
    public static final int msg_view = 2131296586;
    public static final int msisdn = 2131296587;
    public static final int mute = 2131296591;
    public static final int name = 2131296592;
    public static final int needHelpText = 2131296594;
    public static final int newMessageButton = 2131296596;
    public static final int noMessages = 2131296597;
    public static final int no_conversations = 2131296598;
    public static final int number = 2131296604;
    public static final int numberContact = 2131296605;
    public static final int numberType = 2131296606;
    /**
     * Ids for controls such as ok, accept and dismiss are plain view ids; getting one back from a
     * click callback does nothing by itself, and the handler has to branch on it.
     */
    public static final int ok = 2131296609;
    public static final int ongoing = 2131296611;
    public static final int openAttachment = 2131296612;
    public static final int paddingElement = 2131296614;
    public static final int paddingElementRight = 2131296615;
    public static final int password = 2131296619;
    public static final int picker = 2131296620;
    public static final int play = 2131296622;
    public static final int premiumActivatedHeader = 2131296623;
    public static final int premiumBanner = 2131296624;
    public static final int premiumIcon = 2131296625;
    public static final int previewMultimedias = 2131296626;
    public static final int problem = 2131296627;
    public static final int progress = 2131296628;
    public static final int pull_to_refresh_image = 2131296635;
    public static final int pull_to_refresh_progress = 2131296636;
    public static final int pull_to_refresh_sub_text = 2131296637;
    public static final int pull_to_refresh_text = 2131296638;
    public static final int read = 2131296641;
    public static final int recentlyTab = 2131296642;
    public static final int resendMessage = 2131296643;
    public static final int respondMessage = 2131296645;
    public static final int right = 2131296647;
    /**
     * An id on a layout's root lets code find the root through findViewById on an enclosing view;
     * the root's own findViewById also matches it, since the search includes the view it starts
     * from.
     */
    public static final int rootView = 2131296650;
    public static final int scheduleMessage = 2131296658;
    public static final int scheduleOk = 2131296659;
    public static final int scrollView = 2131296664;
    public static final int searchClose = 2131296666;
    public static final int searchLeftContainer = 2131296667;
    public static final int searchToolbar = 2131296668;
    public static final int searchWidget = 2131296669;
    public static final int search_list = 2131296676;
    public static final int search_loading_indicator = 2131296677;
    public static final int search_separator = 2131296680;
    public static final int search_src_text = 2131296681;
    public static final int select_result_hint = 2131296684;
    public static final int send = 2131296686;
    public static final int separator = 2131296687;
    public static final int sheet = 2131296690;
    public static final int sheetBody = 2131296692;
    public static final int showContactDetails = 2131296695;
    public static final int signInMobileNumberContainer = 2131296699;
    public static final int signInSeparatorText = 2131296700;
    public static final int signInViaMobileNumber = 2131296701;
    public static final int smileyTab = 2131296704;
    public static final int snippet = 2131296712;
    public static final int speaker = 2131296715;
    public static final int startSearch = 2131296722;
    public static final int statusText = 2131296724;
    public static final int svbar = 2131296730;
    public static final int swipe_refresh_container = 2131296731;
    public static final int syncInProgress = 2131296732;
    public static final int tabIcon = 2131296733;
    /**
     * Short generic names such as text, to and left are just fields here. The id values shown,
     * around 2131296xxx, do not overlap the color handles around 2131099xxx or the other classes'
     * ranges, so R$id.text never equals a handle of another resource type.
     */
    public static final int text = 2131296744;
    public static final int timeContainer = 2131296755;
    public static final int timeText = 2131296756;
    public static final int titleContact = 2131296759;
    public static final int titleContactEdit = 2131296760;
    public static final int to = 2131296765;
    public static final int toolbar = 2131296766;
    public static final int twitter = 2131296776;
    public static final int twitterSeparator = 2131296777;
    public static final int typing = 2131296780;
    public static final int typingFrame = 2131296781;
    public static final int unlockMessage = 2131296786;
    public static final int unread = 2131296787;
    public static final int unreadDark = 2131296788;
    public static final int unreadLight = 2131296789;
    public static final int unsentCount = 2131296790;
    /**
     * whatIsExplanationText holds the largest value here, 2131296798. That is still below
     * Integer.MAX_VALUE of 2147483647, so every id fits in an int without becoming negative.
     */
    public static final int whatIsExplanationText = 2131296798;

    /**
     * The private constructor blocks instantiation, so code can only read the static fields.
     */
    private R$id() {
    }
}
