package com.belrilor.ixuehao;

public final class R {

	public static final class style {
		public static final int ActionSheet = 0x7F0A003F;
		public static final int ActionSheetAnimation = 0x7F0A0009;
		public static final int ActivityAward = 0x7F0A002D;
		public static final int ActivityDescription = 0x7F0A002C;
		public static final int AlphaDegreeActivity = 0x7F0A0029;
		public static final int AnimBottom = 0x7F0A0010; // 0x7f0a0010
		public static final int AnimationActivity = 0x7F0A0027;
		public static final int AnimationPuls = 0x7F0A0004;
		public static final int AppBaseTheme = 0x7F0A0000;
		public static final int AppTheme = 0x7F0A0001;
		public static final int ColaProgress = 0x7F0A0015;
		public static final int ContentOverlay = 0x7F0A002B;
		public static final int Crop = 0x7F0A0020;
		public static final int Crop_ActionButton = 0x7F0A0022;
		public static final int Crop_ActionButtonText = 0x7F0A0023;
		public static final int Crop_ActionButtonText_Cancel = 0x7F0A0025;
		public static final int Crop_ActionButtonText_Done = 0x7F0A0024;
		public static final int Crop_DoneCancelBar = 0x7F0A0021;
		public static final int CustomDialog = 0x7F0A0002;
		public static final int CustomProgressDialog = 0x7F0A0003;
		public static final int DialogStyle = 0x7F0A001A; // 0x7f0a001a
		public static final int DialogStyleBottom = 0x7F0A0011; // 0x7f0a0011
		public static final int MyDialogStyle = 0x7F0A0018;
		public static final int PostsOptionWindowAnimation = 0x7F0A0005;
		public static final int RedButton = 0x7F0A0019;
		public static final int Register_agree_CheckBox = 0x7F0A0038;
		public static final int Register_pwd_CheckBox = 0x7F0A0037;
		public static final int RotaDegreeActivity = 0x7F0A0028;
		public static final int SchoolDialog = 0x7F0A0040;
		public static final int SelectActivity = 0x7F0A002A;
		public static final int Theme_UMDefault = 0x7F0A004A; // 0x7f0a004a
		public static final int Theme_UMDialog = 0x7F0A0049;
		public static final int TranslucentTheme = 0x7F0A0026;
		public static final int Transparent_Dialog = 0x7F0A0030;
		public static final int UNFull_Dialog = 0x7F0A0031;
		public static final int Widget_GifMoviewView = 0x7F0A001E;
		public static final int alert_dialog = 0x7F0A0016;
		public static final int ampm_label = 0x7F0A0013;
		public static final int appraisalRatingBar = 0x7F0A002F;
		public static final int chat_content_date_style = 0x7F0A000C;
		public static final int chat_text_date_style = 0x7F0A000B;
		public static final int chat_text_name_style = 0x7F0A000A;
		public static final int circle_message_style = 0x7F0A000F;
		public static final int city_checkbox = 0x7F0A0039;
		public static final int customProgressBar = 0x7F0A0032;
		public static final int day_of_week_label_condensed = 0x7F0A0014;
		public static final int dialogAnim = 0x7F0A001B;
		public static final int dialog_blue_button = 0x7F0A0017;
		public static final int divider_horizontal = 0x7F0A001C;
		public static final int divider_vertical = 0x7F0A001D;
		public static final int drop_down_list_footer_font_style = 0x7F0A003E;
		public static final int drop_down_list_footer_progress_bar_style = 0x7F0A003B;
		public static final int drop_down_list_header_font_style = 0x7F0A003C;
		public static final int drop_down_list_header_progress_bar_style = 0x7F0A003A;
		public static final int drop_down_list_header_second_font_style = 0x7F0A003D;
		public static final int main_tab_bottom = 0x7F0A0006;
		public static final int mystyle = 0x7F0A001F;
		public static final int popwin_anim_style = 0x7F0A002E;
		public static final int preview_dialog_style = 0x7F0A000D;
		public static final int promoters_invitation_style = 0x7F0A000E;
		public static final int textStyle16blac = 0x7F0A0033;
		public static final int textStyle16blac96 = 0x7F0A0036;
		public static final int textStyle18blac = 0x7F0A0034;
		public static final int textStyle18orange = 0x7F0A0035;
		public static final int time_label = 0x7F0A0012;
		public static final int title_set_attrs = 0x7F0A0007;
		public static final int title_set_second = 0x7F0A0008;
		public static final int umeng_socialize_action_bar_item_im = 0x7F0A0042;
		public static final int umeng_socialize_action_bar_item_tv = 0x7F0A0043;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7F0A0041;
		public static final int umeng_socialize_dialog_anim_fade = 0x7F0A0047;
		public static final int umeng_socialize_dialog_animations = 0x7F0A0046;
		public static final int umeng_socialize_divider = 0x7F0A004B;
		public static final int umeng_socialize_edit_padding = 0x7F0A004D;
		public static final int umeng_socialize_list_item = 0x7F0A004C;
		public static final int umeng_socialize_popup_dialog = 0x7F0A0045;
		public static final int umeng_socialize_popup_dialog_anim = 0x7F0A0044;
		public static final int umeng_socialize_shareboard_animation = 0x7F0A0048;
	}

	public static final class styleable {

		public static final int[] BubbleImageView = {
		0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
		0x7f01003d, 0x7f01003e
		};
		public static final int BubbleImageView_bubble_arrowHeight = 2;
		public static final int BubbleImageView_bubble_angle = 4;
		public static final int BubbleImageView_bubble_arrowOffset = 3;
		public static final int BubbleImageView_bubble_arrowTop = 0;
		public static final int BubbleImageView_bubble_arrowWidth = 1;
		public static final int BubbleImageView_bubble_arrowLocation = 5;

		public static final int[] GifMoviewView = {
			0x7f01002b, 0x7f01002c
		};
		public static final int GifMoviewView_gif = 0;
		public static final int GifMoviewView_paused = 1;

		public static final int[] Rotate3dAnimation = {
			0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
			0x7f010028
		};
		public static final int Rotate3dAnimation_fromDeg = 1;
		public static final int Rotate3dAnimation_pivotX = 3;
		public static final int Rotate3dAnimation_pivotY = 4;
		public static final int Rotate3dAnimation_rollType = 0;
		public static final int Rotate3dAnimation_toDeg = 2;

		public static final int[] RoundAngleImageView = {
		0x7f010018, 0x7f010019
		};
		public static final int RoundAngleImageView_roundHeight = 1;
		public static final int RoundAngleImageView_roundWidth = 0;

		public static final int[] RoundedImageView = {
			0x7f010040, 0x7f010041, 0x7f010042
		};
		public static final int RoundedImageView_border_color = 1;
		public static final int RoundedImageView_border_width = 0;
		public static final int RoundedImageView_shape = 2;

		public static final int[] roundedimageview = {
			0x7f01001a, 0x7f01001b, 0x7f01001c
		};
		public static final int roundedimageview_border_inside_color = 1;
		public static final int roundedimageview_border_outside_color = 2;
		public static final int roundedimageview_border_thickness = 0;

		public static final int[] drop_down_list_attr = {
			0x7f01004b, 0x7f01004c, 0x7f01004d
		};
		public static final int drop_down_list_attr_isDropDownStyle = 0;
		public static final int drop_down_list_attr_isOnBottomStyle = 1;
		public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;

		public static final int[] StickyScrollView = {
			0x7f010047, 0x7f010048
		};
		public static final int StickyScrollView_stuckShadowDrawable = 1;
		public static final int StickyScrollView_stuckShadowHeight = 0;

		public static final int[] PullRefreshLayout = {
			0x7f010049, 0x7f01004a
		};
		public static final int PullRefreshLayout_colors = 1;
		public static final int PullRefreshLayout_type_pull = 0;

		public static final int[] CircleProgress = {
			0x7f010044, 0x7f010045, 0x7f010046
		};
		public static final int CircleProgress_color1 = 0;
		public static final int CircleProgress_color2 = 1;
		public static final int CircleProgress_color3 = 2;

		public static final int[] MaskView = {
			0x7f010043
		};
		public static final int MaskView_mask_color = 0;

		public static final int[] RectImageView = {
		0x7f01003f
		};
		public static final int RectImageView_single = 0;

		public static final int[] RoundImageView = {
		0x7f010029, 0x7f01002a
		};
		public static final int RoundImageView_borderRadius = 0;
		public static final int RoundImageView_type = 1;

		  public static final int[] SwipeListView = {
		    0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
		    0x7f010052, 0x7f010053, 0x7f010054, 0x7f010055,
		    0x7f010056, 0x7f010057, 0x7f010058, 0x7f010059
		  };
		  public static final int SwipeListView_swipeActionLeft = 8;
		  public static final int SwipeListView_swipeActionRight = 9;
		  public static final int SwipeListView_swipeAnimationTime = 1;
		  public static final int SwipeListView_swipeBackView = 6;
		  public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
		  public static final int SwipeListView_swipeDrawableChecked = 10;
		  public static final int SwipeListView_swipeDrawableUnchecked = 11;
		  public static final int SwipeListView_swipeFrontView = 5;
		  public static final int SwipeListView_swipeMode = 7;
		  public static final int SwipeListView_swipeOffsetLeft = 2;
		  public static final int SwipeListView_swipeOffsetRight = 3;
		  public static final int SwipeListView_swipeOpenOnLongPress = 0;

		  public static final int PullToRefresh_ptrRefreshableViewBackground = 0x0;
		  public static final int PullToRefresh_ptrHeaderBackground = 0x1;
		  public static final int PullToRefresh_ptrHeaderTextColor = 0x2;
		  public static final int PullToRefresh_ptrHeaderSubTextColor = 0x3;
		  public static final int PullToRefresh_ptrMode = 0x4;
		  public static final int PullToRefresh_ptrShowIndicator = 0x5;
		  public static final int PullToRefresh_ptrDrawable = 0x6;
		  public static final int PullToRefresh_ptrDrawableStart = 0x7;
		  public static final int PullToRefresh_ptrDrawableEnd = 0x8;
		  public static final int PullToRefresh_ptrOverScroll = 0x9;
		  public static final int PullToRefresh_ptrHeaderTextAppearance = 0xa;
		  public static final int PullToRefresh_ptrSubHeaderTextAppearance = 0xb;
		  public static final int PullToRefresh_ptrAnimationStyle = 0xc;
		  public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 0xd;
		  public static final int PullToRefresh_ptrListViewExtrasEnabled = 0xe;
		  public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 0xf;
		  public static final int PullToRefresh_ptrAdapterViewBackground = 0x10;
		  public static final int PullToRefresh_ptrDrawableTop = 0x11;
		  public static final int PullToRefresh_ptrDrawableBottom = 0x12;

		  public static final int[] PullToRefresh = {
		         0x7f010005, 0x7f010006,
		         0x7f010007, 0x7f010008,
		         0x7f010009, 0x7f01000a,
		         0x7f01000b, 0x7f01000c,
		         0x7f01000d, 0x7f01000e,
		         0x7f01000f, 0x7f010010,
		         0x7f010011, 0x7f010012,
		         0x7f010013, 0x7f010014,
		         0x7f010015, 0x7f010016,
		         0x7f010017
		     };

		public static final int[] CropImageView = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010036, 0x7f010037, 0x7f010038
		};
		public static final int CropImageView_aspectRatioX = 2;
		public static final int CropImageView_aspectRatioY = 3;
		public static final int CropImageView_fixAspectRatio = 1;
		public static final int CropImageView_guidelines = 0;
		public static final int CropImageView_highlightColor = 5;
		public static final int CropImageView_imageResource = 4;
		public static final int CropImageView_showHandles = 7;
		public static final int CropImageView_showThirds = 6;

		public static final int[] CustomTheme = {
			0x7f01002d
		};
		public static final int CustomTheme_gifMoviewViewStyle = 0;

		public static final int[] MultiDirectionSlidingDrawer = {
			0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
			0x7f010021, 0x7f010022, 0x7f010023
		};
		public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;
		public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;
		public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;
		public static final int MultiDirectionSlidingDrawer_content = 2;
		public static final int MultiDirectionSlidingDrawer_direction = 0;
		public static final int MultiDirectionSlidingDrawer_handle = 1;
		public static final int MultiDirectionSlidingDrawer_topOffset = 4;

		// the first entry is the framework attribute android:scaleType
		public static final int[] SelectableRoundedImageView = {
			0x0101011d, 0x7f01002e, 0x7f01002f, 0x7f010030,
			0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034
		};
		public static final int SelectableRoundedImageView_android_scaleType = 0;
		public static final int SelectableRoundedImageView_sriv_border_color = 6;
		public static final int SelectableRoundedImageView_sriv_border_width = 5;
		public static final int SelectableRoundedImageView_sriv_left_bottom_corner_radius = 3;
		public static final int SelectableRoundedImageView_sriv_left_top_corner_radius = 1;
		public static final int SelectableRoundedImageView_sriv_oval = 7;
		public static final int SelectableRoundedImageView_sriv_right_bottom_corner_radius = 4;
		public static final int SelectableRoundedImageView_sriv_right_top_corner_radius = 2;
	}
}
