/*
 * Holds a table of named int constants in one final class with only static fields and no methods;
 * other code reads them as Attr.name. Most fields get their value in the declaration, while 38
 * blank finals get theirs in the static initializer at the end. Across both groups the values rise
 * in declaration order, e.g. actionBarItemBackground 2130903041, then actionBarPopupTheme
 * 2130903042 (set in the static block), then actionBarSize 2130903043. The two ways of assigning
 * behave differently at compile time, which is the main thing to keep in mind when editing a
 * value.
 */
package app.resources.attr;

/**
 * Declared final, so no class can extend it. It holds no instance state, since every field is
 * static.
 */
public final class Attr {
   /**
    * Initialised with a constant expression, so this is a compile-time constant. The compiler
    * copies the number into each class that reads it, and such reads neither load nor initialise
    * Attr. A changed number here only reaches callers after they are recompiled too.
    */
   public static final int actionBarDivider = 2130903040;
   public static final int actionBarItemBackground = 2130903041;
   /**
    * Blank final with no initializer, so it gets its value in the static block and is not a
    * compile-time constant. It cannot be used as a switch case label or an annotation element
    * value, and reading it makes the JVM initialise Attr first.
    */
   public static final int actionBarPopupTheme;
   public static final int actionBarSize;
   public static final int actionBarSplitStyle = 2130903044;
   public static final int actionBarStyle;
   public static final int actionBarTabBarStyle = 2130903046;
   public static final int actionBarTabStyle;
   public static final int actionBarTabTextStyle;
   public static final int actionBarTheme;
   public static final int actionBarWidgetTheme;
   public static final int actionButtonStyle = 2130903051;
   public static final int actionDropDownStyle;
   public static final int actionLayout = 2130903053;
   public static final int actionMenuTextAppearance = 2130903054;
   public static final int actionMenuTextColor = 2130903055;
   public static final int actionModeBackground = 2130903056;
   public static final int actionModeCloseButtonStyle = 2130903057;
   public static final int actionModeCloseDrawable = 2130903058;
   public static final int actionModeCopyDrawable = 2130903059;
   public static final int actionModeCutDrawable = 2130903060;
   public static final int actionModeFindDrawable = 2130903061;
   public static final int actionModePasteDrawable = 2130903062;
   public static final int actionModePopupWindowStyle;
   public static final int actionModeSelectAllDrawable = 2130903064;
   public static final int actionModeShareDrawable = 2130903065;
   public static final int actionModeSplitBackground = 2130903066;
   public static final int actionModeStyle;
   public static final int actionModeWebSearchDrawable = 2130903068;
   public static final int actionOverflowButtonStyle;
   public static final int actionOverflowMenuStyle;
   public static final int actionProviderClass = 2130903071;
   public static final int actionViewClass = 2130903072;
   public static final int activityChooserViewStyle = 2130903073;
   /**
    * Values are not contiguous: activityChooserViewStyle is 2130903073 and this one is 2130903076.
    * Code must not step from one value to the next by adding 1, or treat the range as a dense
    * index.
    */
   public static final int alertDialogButtonGroupStyle = 2130903076;
   public static final int alertDialogCenterButtons;
   public static final int alertDialogStyle;
   public static final int alertDialogTheme;
   public static final int allowStacking = 2130903080;
   public static final int alpha = 2130903081;
   public static final int alphabeticModifiers = 2130903082;
   /**
    * Another gap: alphabeticModifiers is 2130903082 and this is 2130903088, so five numbers in
    * between belong to no field here.
    */
   public static final int arrowHeadLength = 2130903088;
   public static final int arrowShaftLength = 2130903089;
   public static final int autoCompleteTextViewStyle;
   public static final int autoSizeMaxTextSize = 2130903092;
   public static final int autoSizeMinTextSize = 2130903093;
   public static final int autoSizePresetSizes = 2130903094;
   public static final int autoSizeStepGranularity = 2130903095;
   public static final int autoSizeTextType = 2130903096;
   public static final int background = 2130903099;
   public static final int backgroundSplit = 2130903100;
   public static final int backgroundStacked = 2130903101;
   public static final int backgroundTint = 2130903102;
   public static final int backgroundTintMode = 2130903103;
   public static final int barLength = 2130903104;
   public static final int borderlessButtonStyle = 2130903110;
   public static final int buttonBarButtonStyle = 2130903113;
   public static final int buttonBarNegativeButtonStyle = 2130903114;
   public static final int buttonBarNeutralButtonStyle = 2130903115;
   public static final int buttonBarPositiveButtonStyle = 2130903116;
   public static final int buttonBarStyle = 2130903117;
   public static final int buttonCompat = 2130903118;
   public static final int buttonGravity = 2130903119;
   public static final int buttonIconDimen = 2130903120;
   public static final int buttonPanelSideLayout = 2130903121;
   /**
    * Same blank-final pattern as actionBarPopupTheme: its value, 2130903122, sits in the static
    * block, between buttonBarStyle-era neighbours buttonPanelSideLayout 2130903121 and
    * buttonStyleSmall 2130903123.
    */
   public static final int buttonStyle;
   public static final int buttonStyleSmall = 2130903123;
   public static final int buttonTint = 2130903124;
   public static final int buttonTintMode = 2130903125;
   public static final int checkboxStyle;
   public static final int checkedTextViewStyle = 2130903128;
   public static final int closeIcon = 2130903135;
   public static final int closeItemLayout = 2130903136;
   public static final int collapseContentDescription = 2130903137;
   public static final int collapseIcon = 2130903138;
   public static final int color = 2130903139;
   /**
    * Blank final whose value 2130903140 falls between color 2130903139 and colorBackgroundFloating
    * 2130903141. When moving a field between declaration and static block, keep its number so the
    * ascending order holds.
    */
   public static final int colorAccent;
   public static final int colorBackgroundFloating = 2130903141;
   public static final int colorButtonNormal;
   public static final int colorControlActivated;
   public static final int colorControlHighlight;
   public static final int colorControlNormal;
   public static final int colorError = 2130903146;
   public static final int colorPrimary = 2130903147;
   public static final int colorPrimaryDark = 2130903148;
   public static final int colorSwitchThumbNormal;
   public static final int commitIcon = 2130903150;
   public static final int contentDescription = 2130903158;
   public static final int contentInsetEnd = 2130903159;
   public static final int contentInsetEndWithActions = 2130903160;
   public static final int contentInsetLeft = 2130903161;
   public static final int contentInsetRight = 2130903162;
   public static final int contentInsetStart = 2130903163;
   public static final int contentInsetStartWithNavigation = 2130903164;
   public static final int controlBackground = 2130903166;
   public static final int customNavigationLayout = 2130903178;
   public static final int defaultQueryHint = 2130903182;
   public static final int dialogCornerRadius = 2130903188;
   public static final int dialogPreferredPadding = 2130903189;
   public static final int dialogTheme;
   public static final int displayOptions = 2130903191;
   public static final int divider = 2130903192;
   public static final int dividerHorizontal = 2130903193;
   public static final int dividerPadding = 2130903194;
   public static final int dividerVertical = 2130903195;
   public static final int drawableBottomCompat = 2130903200;
   public static final int drawableEndCompat = 2130903201;
   public static final int drawableLeftCompat = 2130903202;
   public static final int drawableRightCompat = 2130903203;
   public static final int drawableSize = 2130903204;
   public static final int drawableStartCompat = 2130903205;
   public static final int drawableTint = 2130903206;
   public static final int drawableTintMode = 2130903207;
   public static final int drawableTopCompat = 2130903208;
   public static final int drawerArrowStyle = 2130903209;
   public static final int dropDownListViewStyle;
   public static final int dropdownListPreferredItemHeight = 2130903211;
   public static final int editTextBackground = 2130903213;
   public static final int editTextColor = 2130903214;
   public static final int editTextStyle;
   public static final int elevation = 2130903216;
   public static final int expandActivityOverflowButtonDrawable = 2130903217;
   public static final int firstBaselineToTopHeight = 2130903224;
   public static final int font = 2130903244;
   public static final int fontFamily = 2130903245;
   public static final int fontProviderAuthority = 2130903246;
   public static final int fontProviderCerts = 2130903247;
   public static final int fontProviderFetchStrategy = 2130903248;
   public static final int fontProviderFetchTimeout = 2130903249;
   public static final int fontProviderPackage = 2130903250;
   public static final int fontProviderQuery = 2130903251;
   public static final int fontStyle = 2130903252;
   public static final int fontVariationSettings = 2130903253;
   public static final int fontWeight = 2130903254;
   public static final int gapBetweenBars = 2130903256;
   public static final int goIcon = 2130903257;
   public static final int height = 2130903258;
   public static final int hideOnContentScroll = 2130903259;
   public static final int homeAsUpIndicator = 2130903262;
   public static final int homeLayout = 2130903263;
   public static final int icon = 2130903264;
   public static final int iconTint = 2130903265;
   public static final int iconTintMode = 2130903266;
   public static final int iconifiedByDefault = 2130903267;
   public static final int imageButtonStyle;
   public static final int indeterminateProgressStyle = 2130903269;
   public static final int initialActivityCount = 2130903270;
   public static final int isLightTheme = 2130903271;
   public static final int itemPadding = 2130903272;
   public static final int lastBaselineToBottomHeight = 2130903276;
   public static final int layout = 2130903277;
   /**
    * The largest jump in the table, from layout at 2130903277 to 2130903339 here. The span from
    * lowest to highest value is therefore far wider than the number of fields, and an array
    * indexed by value offset would be mostly empty.
    */
   public static final int lineHeight = 2130903339;
   public static final int listChoiceBackgroundIndicator = 2130903340;
   public static final int listChoiceIndicatorMultipleAnimated = 2130903341;
   public static final int listChoiceIndicatorSingleAnimated = 2130903342;
   public static final int listDividerAlertDialog = 2130903343;
   public static final int listItemLayout = 2130903344;
   public static final int listLayout = 2130903345;
   public static final int listMenuViewStyle;
   public static final int listPopupWindowStyle = 2130903347;
   public static final int listPreferredItemHeight = 2130903348;
   public static final int listPreferredItemHeightLarge = 2130903349;
   public static final int listPreferredItemHeightSmall = 2130903350;
   public static final int listPreferredItemPaddingEnd = 2130903351;
   public static final int listPreferredItemPaddingLeft = 2130903352;
   public static final int listPreferredItemPaddingRight = 2130903353;
   public static final int listPreferredItemPaddingStart = 2130903354;
   public static final int logo = 2130903355;
   public static final int logoDescription = 2130903356;
   public static final int maxButtonHeight = 2130903358;
   public static final int measureWithLargestChild = 2130903362;
   public static final int menu = 2130903363;
   public static final int multiChoiceItemLayout = 2130903381;
   public static final int navigationContentDescription = 2130903382;
   public static final int navigationIcon = 2130903383;
   public static final int navigationMode = 2130903384;
   public static final int numericModifiers = 2130903386;
   public static final int overlapAnchor = 2130903393;
   public static final int paddingBottomNoButtons = 2130903395;
   public static final int paddingEnd = 2130903396;
   public static final int paddingStart = 2130903397;
   public static final int paddingTopNoTitle = 2130903398;
   public static final int panelBackground = 2130903399;
   public static final int panelMenuListTheme;
   public static final int panelMenuListWidth = 2130903401;
   public static final int popupMenuStyle = 2130903414;
   public static final int popupTheme = 2130903415;
   public static final int popupWindowStyle = 2130903416;
   public static final int preserveIconSpacing = 2130903417;
   public static final int progressBarPadding = 2130903418;
   public static final int progressBarStyle = 2130903419;
   public static final int queryBackground = 2130903420;
   public static final int queryHint = 2130903421;
   public static final int radioButtonStyle;
   public static final int ratingBarStyle;
   public static final int ratingBarStyleIndicator = 2130903424;
   public static final int ratingBarStyleSmall = 2130903425;
   public static final int searchHintIcon = 2130903443;
   public static final int searchIcon = 2130903444;
   public static final int searchViewStyle;
   public static final int seekBarStyle;
   public static final int selectableItemBackground = 2130903447;
   public static final int selectableItemBackgroundBorderless = 2130903448;
   public static final int showAsAction = 2130903477;
   public static final int showDividers = 2130903478;
   public static final int showText = 2130903480;
   public static final int showTitle = 2130903481;
   public static final int singleChoiceItemLayout = 2130903492;
   public static final int spinBars = 2130903495;
   public static final int spinnerDropDownItemStyle = 2130903496;
   public static final int spinnerStyle;
   public static final int splitTrack = 2130903498;
   public static final int srcCompat = 2130903499;
   public static final int state_above_anchor = 2130903502;
   public static final int subMenuArrow = 2130903504;
   public static final int submitBackground = 2130903505;
   public static final int subtitle = 2130903506;
   public static final int subtitleTextAppearance = 2130903507;
   public static final int subtitleTextColor = 2130903508;
   public static final int subtitleTextStyle = 2130903509;
   public static final int suggestionRowLayout = 2130903510;
   public static final int switchMinWidth = 2130903512;
   public static final int switchPadding = 2130903513;
   public static final int switchStyle = 2130903514;
   public static final int switchTextAppearance = 2130903515;
   public static final int textAllCaps = 2130903520;
   public static final int textAppearanceLargePopupMenu = 2130903521;
   public static final int textAppearanceListItem = 2130903522;
   public static final int textAppearanceListItemSecondary = 2130903523;
   public static final int textAppearanceListItemSmall = 2130903524;
   public static final int textAppearancePopupMenuHeader = 2130903525;
   public static final int textAppearanceSearchResultSubtitle = 2130903526;
   public static final int textAppearanceSearchResultTitle = 2130903527;
   public static final int textAppearanceSmallPopupMenu = 2130903528;
   public static final int textColorAlertDialogListItem = 2130903529;
   public static final int textColorSearchUrl;
   public static final int textLocale = 2130903531;
   public static final int theme = 2130903532;
   public static final int thickness = 2130903533;
   public static final int thumbTextPadding = 2130903534;
   public static final int thumbTint = 2130903535;
   public static final int thumbTintMode = 2130903536;
   public static final int tickMark = 2130903537;
   public static final int tickMarkTint = 2130903538;
   public static final int tickMarkTintMode = 2130903539;
   public static final int tint = 2130903541;
   public static final int tintMode = 2130903542;
   public static final int title = 2130903543;
   public static final int titleMargin = 2130903544;
   public static final int titleMarginBottom = 2130903545;
   public static final int titleMarginEnd = 2130903546;
   public static final int titleMarginStart = 2130903547;
   public static final int titleMarginTop = 2130903548;
   public static final int titleMargins = 2130903549;
   public static final int titleTextAppearance = 2130903550;
   public static final int titleTextColor = 2130903551;
   public static final int titleTextStyle = 2130903552;
   public static final int toolbarNavigationButtonStyle;
   public static final int toolbarStyle;
   public static final int tooltipForegroundColor = 2130903555;
   public static final int tooltipFrameBackground = 2130903556;
   public static final int tooltipText = 2130903557;
   public static final int track = 2130903562;
   public static final int trackTint = 2130903563;
   public static final int trackTintMode = 2130903564;
   public static final int ttcIndex = 2130903572;
   public static final int viewInflaterClass = 2130903577;
   public static final int voiceIcon = 2130903579;
   public static final int windowActionBar = 2130903586;
   public static final int windowActionBarOverlay = 2130903587;
   public static final int windowActionModeOverlay = 2130903588;
   public static final int windowFixedHeightMajor = 2130903589;
   public static final int windowFixedHeightMinor = 2130903590;
   public static final int windowFixedWidthMajor = 2130903591;
   public static final int windowFixedWidthMinor = 2130903592;
   public static final int windowMinWidthMajor = 2130903593;
   public static final int windowMinWidthMinor = 2130903594;
   /**
    * Highest value in the table; the lowest is actionBarDivider at 2130903040. New entries that
    * keep the ascending order go above this line with a larger number.
    */
   public static final int windowNoTitle = 2130903595;

   static {
      // Runs once, when the JVM initialises Attr, which happens on first access to any of the
      // blank finals. The language requires each blank final above to be assigned exactly once
      // here, so dropping a line or assigning a field twice stops compilation. Each number fits
      // the ascending order of the declarations; for example, this one, 2130903042, lies between
      // 2130903041 and 2130903043.
      actionBarPopupTheme = 2130903042;
      actionBarSize = 2130903043;
      actionBarStyle = 2130903045;
      actionBarTabStyle = 2130903047;
      actionBarTabTextStyle = 2130903048;
      actionBarTheme = 2130903049;
      actionBarWidgetTheme = 2130903050;
      actionDropDownStyle = 2130903052;
      actionModePopupWindowStyle = 2130903063;
      actionModeStyle = 2130903067;
      actionOverflowButtonStyle = 2130903069;
      actionOverflowMenuStyle = 2130903070;
      alertDialogCenterButtons = 2130903077;
      alertDialogStyle = 2130903078;
      alertDialogTheme = 2130903079;
      autoCompleteTextViewStyle = 2130903091;
      buttonStyle = 2130903122;
      checkboxStyle = 2130903127;
      // The colour group is set here together, from 2130903140 to 2130903149. The declared
      // colorError 2130903146, colorPrimary 2130903147 and colorPrimaryDark 2130903148 fill the
      // gap between colorControlNormal and colorSwitchThumbNormal.
      colorAccent = 2130903140;
      colorButtonNormal = 2130903142;
      colorControlActivated = 2130903143;
      colorControlHighlight = 2130903144;
      colorControlNormal = 2130903145;
      colorSwitchThumbNormal = 2130903149;
      dialogTheme = 2130903190;
      dropDownListViewStyle = 2130903210;
      editTextStyle = 2130903215;
      imageButtonStyle = 2130903268;
      listMenuViewStyle = 2130903346;
      panelMenuListTheme = 2130903400;
      radioButtonStyle = 2130903422;
      ratingBarStyle = 2130903423;
      searchViewStyle = 2130903445;
      seekBarStyle = 2130903446;
      spinnerStyle = 2130903497;
      textColorSearchUrl = 2130903530;
      toolbarNavigationButtonStyle = 2130903553;
      // Last assignment in the block. Reading any of these 38 fields before this block finishes is
      // only possible from inside the block itself, and there it would yield 0.
      toolbarStyle = 2130903554;
   }
}
