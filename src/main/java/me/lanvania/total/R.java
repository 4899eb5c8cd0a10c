package me.lanvania.total;

public final class R {
    public static final class id {
        public static final int action0 = 2131689856;
        public static final int action_audio = 2131689939;
        public static final int action_audio_tracks = 2131689955;
        public static final int action_bar = 2131689634;
        public static final int action_bar_activity_content = 2131689472;
        public static final int action_bar_container = 2131689633;
        public static final int action_bar_root = 2131689629;
        public static final int action_bar_spinner = 2131689473;
        public static final int action_bar_subtitle = 2131689602;
        public static final int action_bar_title = 2131689601;
        public static final int action_bookmark = 2131689937;
        public static final int action_button = 2131689725;
        public static final int action_clear_subtitle = 2131689954;
        public static final int action_context_bar = 2131689635;
        public static final int action_copy_link = 2131689930;
        public static final int action_decoder = 2131689943;
        public static final int action_delete = 2131689914;
        public static final int action_divider = 2131689860;
        public static final int action_download = 2131689936;
        public static final int action_edit = 2131689926;
        public static final int action_equalizer = 2131689946;
        public static final int action_equalizer_onoff = 2131689915;
        public static final int action_favorite = 2131689934;
        public static final int action_image = 2131689941;
        public static final int action_menu_divider = 2131689474;
        public static final int action_menu_presenter = 2131689475;
        public static final int action_mode_bar = 2131689631;
        public static final int action_mode_bar_stub = 2131689630;
        public static final int action_mode_close_button = 2131689603;
        public static final int action_onoff = 2131689922;
        public static final int action_open_other_player = 2131689932;
        public static final int action_open_with = 2131689935;
        public static final int action_other = 2131689942;
        public static final int action_play = 2131689927;
        public static final int action_play_all = 2131689920;
        public static final int action_play_next = 2131689928;
        public static final int action_queue = 2131689919;
        public static final int action_ratio = 2131689947;
        public static final int action_record = 2131689945;
        public static final int action_reload = 2131689917;
        public static final int action_renderer = 2131689933;
        public static final int action_save = 2131689957;
        public static final int action_screenshot = 2131689944;
        public static final int action_search = 2131689921;
        public static final int action_select_all = 2131689918;
        public static final int action_server_onoff = 2131689958;
        public static final int action_settings = 2131689923;
        public static final int action_share = 2131689929;
        public static final int action_share_link = 2131689931;
        public static final int action_sharing_off = 2131689925;
        public static final int action_sharing_on = 2131689924;
        public static final int action_sort_date = 2131689913;
        public static final int action_sort_name = 2131689912;
        public static final int action_subtitle = 2131689948;
        public static final int action_subtitle_encoding = 2131689953;
        public static final int action_subtitle_pick = 2131689950;
        public static final int action_subtitle_search = 2131689952;
        public static final int action_subtitle_track = 2131689949;
        public static final int action_subtitle_url = 2131689951;
        public static final int action_text = 2131689938;
        public static final int action_toggle_playback_speed = 2131689956;
        public static final int action_video = 2131689940;
        public static final int action_view = 2131689916;
        public static final int action_view_grid = 2131689911;
        public static final int action_view_linear = 2131689910;
        public static final int actionbar_switch_action = 2131689651;
        public static final int activity_chooser_view_content = 2131689604;
        public static final int ad_content = 2131689692;
        public static final int adbox = 2131689773;
        public static final int add = 2131689544;
        public static final int adjust_height = 2131689581;
        public static final int adjust_width = 2131689582;
        public static final int alertTitle = 2131689616;
        public static final int all = 2131689565;
        public static final int always = 2131689585;
        public static final int appbar_layout = 2131689721;
        public static final int art = 2131689834;
        public static final int art_view = 2131689873;
        public static final int art_view_cover = 2131689874;
        public static final int auto = 2131689551;
        public static final int backdrop = 2131689777;
        public static final int bass_boost_seekbar = 2131689764;
        public static final int bass_boost_title_text = 2131689763;
        public static final int beginning = 2131689579;
        public static final int bottom = 2131689552;
        public static final int bottom_box = 2131689688;
        public static final int bottom_sheet_gridview = 2131689679;
        public static final int bottom_sheet_title = 2131689476;
        public static final int bottom_sheet_title_image = 2131689477;
        public static final int box = 2131689684;
        public static final int bs_list_image = 2131689478;
        public static final int bs_list_title = 2131689479;
        public static final int bs_main = 2131689678;
        public static final int bs_more = 2131689480;
        public static final int button = 2131689653;
        public static final int buttonDefaultNegative = 2131689825;
        public static final int buttonDefaultNeutral = 2131689824;
        public static final int buttonDefaultPositive = 2131689826;
        public static final int buttonPanel = 2131689611;
        public static final int buttons = 2131689838;
        public static final int cancel_action = 2131689857;
        public static final int card = 2131689691;
        public static final int cast_notification_id = 2131689481;
        public static final int center = 2131689526;
        public static final int center_horizontal = 2131689553;
        public static final int center_vertical = 2131689554;
        public static final int chars = 2131689571;
        public static final int checkbox = 2131689625;
        public static final int chronometer = 2131689863;
        public static final int circular = 2131689583;
        public static final int clickRemove = 2131689566;
        public static final int clip_horizontal = 2131689561;
        public static final int clip_vertical = 2131689562;
        public static final int close = 2131689693;
        public static final int collapseActionView = 2131689586;
        public static final int collapsing = 2131689776;
        public static final int container = 2131689682;
        public static final int content = 2131689697;
        public static final int contentListView = 2131689822;
        public static final int contentListViewFrame = 2131689821;
        public static final int contentPanel = 2131689617;
        public static final int contentScrollView = 2131689817;
        public static final int content_frame = 2131689661;
        public static final int content_layout = 2131689816;
        public static final int control = 2131689823;
        public static final int coordinator_layout = 2131689720;
        public static final int current_scene = 2131689482;
        public static final int custom = 2131689623;
        public static final int customPanel = 2131689622;
        public static final int customViewFrame = 2131689819;
        public static final int dark = 2131689593;
        public static final int decor_content_parent = 2131689632;
        public static final int default_activity_button = 2131689607;
        public static final int default_control_frame = 2131689833;
        public static final int delete = 2131689650;
        public static final int design_bottom_sheet = 2131689701;
        public static final int design_menu_item_action_area = 2131689708;
        public static final int design_menu_item_action_area_stub = 2131689707;
        public static final int design_menu_item_text = 2131689706;
        public static final int design_navigation_view = 2131689705;
        public static final int disableHome = 2131689532;
        public static final int disconnect = 2131689839;
        public static final int drag = 2131689695;
        public static final int drawer_layout = 2131689655;
        public static final int dummy = 2131689718;
        public static final int dummyBar = 2131689660;
        public static final int edit_query = 2131689636;
        public static final int empty = 2131689572;
        public static final int empty_text = 2131689772;
        public static final int end = 2131689527;
        public static final int end_padder = 2131689866;
        public static final int enterAlways = 2131689539;
        public static final int enterAlwaysCollapsed = 2131689540;
        public static final int equalizer12_5kHz = 2131689756;
        public static final int equalizer130Hz = 2131689741;
        public static final int equalizer2kHz = 2131689750;
        public static final int equalizer320Hz = 2131689744;
        public static final int equalizer50Hz = 2131689738;
        public static final int equalizer5kHz = 2131689753;
        public static final int equalizer800Hz = 2131689747;
        public static final int equalizerLinearLayout = 2131689737;
        public static final int equalizerPresetsLayout = 2131689733;
        public static final int equalizerScrollView = 2131689729;
        public static final int exitUntilCollapsed = 2131689541;
        public static final int expand_activities_button = 2131689605;
        public static final int expanded_menu = 2131689624;
        public static final int fade_in = 2131689575;
        public static final int fade_in_out = 2131689576;
        public static final int fade_out = 2131689577;
        public static final int fast_forward_button = 2131689887;
        public static final int fast_rewind_button = 2131689888;
        public static final int favorite_edit_panel_input_text = 2131689713;
        public static final int favorite_edit_panel_link_title = 2131689712;
        public static final int favorite_edit_panel_name_text = 2131689711;
        public static final int favorite_edit_panel_name_title = 2131689710;
        public static final int filehash = 2131689671;
        public static final int filesize = 2131689672;
        public static final int fill = 2131689563;
        public static final int fill_horizontal = 2131689564;
        public static final int fill_vertical = 2131689555;
        public static final int fixed = 2131689595;
        public static final int flingRemove = 2131689567;
        public static final int front_layout = 2131689659;
        public static final int group_layouttransition_backup = 2131689483;
        public static final int header = 2131689681;
        public static final int header_container = 2131689778;
        public static final int headerlayout = 2131689680;
        public static final int home = 2131689484;
        public static final int homeAsUp = 2131689533;
        public static final int horizontal = 2131689584;
        public static final int icon = 2131689609;
        public static final int icon_only = 2131689590;
        public static final int icon_res = 2131689683;
        public static final int iconics_tag_id = 2131689485;
        public static final int ifRoom = 2131689587;
        public static final int iklan_pop = 2131689667;
        public static final int image = 2131689606;
        public static final int imageView = 2131689769;
        public static final int imdbid = 2131689670;
        public static final int info = 2131689652;
        public static final int input_text = 2131689715;
        public static final int item_touch_helper_previous_elevation = 2131689486;
        public static final int items = 2131689771;
        public static final int label = 2131689685;
        public static final int labels = 2131689694;
        public static final int language = 2131689673;
        public static final int left = 2131689556;
        public static final int light = 2131689594;
        public static final int line1 = 2131689861;
        public static final int line3 = 2131689865;
        public static final int link_title = 2131689714;
        public static final int list = 2131689675;
        public static final int listMode = 2131689529;
        public static final int listView = 2131689719;
        public static final int list_item = 2131689608;
        public static final int list_panel = 2131689724;
        public static final int loadPresetButton = 2131689735;
        public static final int loading_ad_close_button = 2131689898;
        public static final int loading_ad_panel = 2131689896;
        public static final int loading_ad_view = 2131689897;
        public static final int loading_image = 2131689768;
        public static final int loading_page_bar = 2131689727;
        public static final int material_drawer_account_header = 2131689793;
        public static final int material_drawer_account_header_background = 2131689792;
        public static final int material_drawer_account_header_current = 2131689797;
        public static final int material_drawer_account_header_email = 2131689800;
        public static final int material_drawer_account_header_name = 2131689799;
        public static final int material_drawer_account_header_small_first = 2131689794;
        public static final int material_drawer_account_header_small_second = 2131689795;
        public static final int material_drawer_account_header_small_third = 2131689796;
        public static final int material_drawer_account_header_text_section = 2131689798;
        public static final int material_drawer_account_header_text_switcher = 2131689801;
        public static final int material_drawer_animation = 2131689487;
        public static final int material_drawer_arrow = 2131689807;
        public static final int material_drawer_arrow_container = 2131689806;
        public static final int material_drawer_badge = 2131689808;
        public static final int material_drawer_badge_container = 2131689809;
        public static final int material_drawer_description = 2131689805;
        public static final int material_drawer_divider = 2131689802;
        public static final int material_drawer_email = 2131689811;
        public static final int material_drawer_icon = 2131689803;
        public static final int material_drawer_inner_shadow = 2131689815;
        public static final int material_drawer_item_container = 2131689488;
        public static final int material_drawer_item_divider = 2131689489;
        public static final int material_drawer_item_expandable = 2131689490;
        public static final int material_drawer_item_mini = 2131689491;
        public static final int material_drawer_item_mini_profile = 2131689492;
        public static final int material_drawer_item_primary = 2131689493;
        public static final int material_drawer_item_primary_switch = 2131689494;
        public static final int material_drawer_item_primary_toggle = 2131689495;
        public static final int material_drawer_item_profile = 2131689496;
        public static final int material_drawer_item_profile_setting = 2131689497;
        public static final int material_drawer_item_secondary = 2131689498;
        public static final int material_drawer_item_secondary_switch = 2131689499;
        public static final int material_drawer_item_secondary_toggle = 2131689500;
        public static final int material_drawer_item_section = 2131689501;
        public static final int material_drawer_layout = 2131689791;
        public static final int material_drawer_menu_default_group = 2131689502;
        public static final int material_drawer_name = 2131689804;
        public static final int material_drawer_profileIcon = 2131689810;
        public static final int material_drawer_profile_header = 2131689503;
        public static final int material_drawer_recycler_view = 2131689814;
        public static final int material_drawer_slider_layout = 2131689504;
        public static final int material_drawer_sticky_footer = 2131689505;
        public static final int material_drawer_sticky_header = 2131689506;
        public static final int material_drawer_switch = 2131689812;
        public static final int material_drawer_toggle = 2131689813;
        public static final int materialize_root = 2131689507;
        public static final int media_actions = 2131689859;
        public static final int media_controller_bottom = 2131689665;
        public static final int media_controller_close = 2131689664;
        public static final int media_controller_panel = 2131689662;
        public static final int media_controller_play_pause = 2131689663;
        public static final int media_controller_seekbar = 2131689666;
        public static final int media_route_control_frame = 2131689832;
        public static final int media_route_list = 2131689828;
        public static final int media_route_volume_layout = 2131689836;
        public static final int media_route_volume_slider = 2131689837;
        public static final int menu = 2131689696;
        public static final int middle = 2131689580;
        public static final int minMax = 2131689820;
        public static final int mini = 2131689578;
        public static final int minimize_control = 2131689901;
        public static final int mode_in = 2131689599;
        public static final int mode_out = 2131689600;
        public static final int multiply = 2131689545;
        public static final int native_cta = 2131689789;
        public static final int native_icon_image = 2131689784;
        public static final int native_main_image = 2131689787;
        public static final int native_rating_bar = 2131689786;
        public static final int native_text = 2131689788;
        public static final int native_title = 2131689785;
        public static final int navigation_header_container = 2131689704;
        public static final int never = 2131689588;
        public static final int new_preset_name_text_field = 2131689676;
        public static final int next_button = 2131689883;
        public static final int none = 2131689534;
        public static final int normal = 2131689530;
        public static final int notification_base_collapse = 2131689855;
        public static final int notification_base_image = 2131689849;
        public static final int notification_base_line_one = 2131689850;
        public static final int notification_base_line_two = 2131689851;
        public static final int notification_base_next = 2131689854;
        public static final int notification_base_play = 2131689853;
        public static final int notification_base_previous = 2131689852;
        public static final int notification_expanded_base_collapse = 2131689846;
        public static final int notification_expanded_base_image = 2131689841;
        public static final int notification_expanded_base_line_one = 2131689847;
        public static final int notification_expanded_base_line_two = 2131689848;
        public static final int notification_expanded_base_next = 2131689845;
        public static final int notification_expanded_base_play = 2131689844;
        public static final int notification_expanded_base_previous = 2131689843;
        public static final int notification_expanded_buttons = 2131689842;
        public static final int onDown = 2131689568;
        public static final int onLongPress = 2131689569;
        public static final int onMove = 2131689570;
        public static final int orientation_button = 2131689892;
        public static final int overlay_layout_params_backup = 2131689508;
        public static final int overlay_view = 2131689509;
        public static final int pager = 2131689658;
        public static final int panel_bottom = 2131689657;
        public static final int panel_top = 2131689726;
        public static final int parallax = 2131689559;
        public static final int parentMatrix = 2131689510;
        public static final int parentPanel = 2131689613;
        public static final int pattern = 2131689573;
        public static final int pin = 2131689560;
        public static final int play_pause = 2131689835;
        public static final int playback_panel = 2131689881;
        public static final int playback_speed_down_button = 2131689880;
        public static final int playback_speed_panel = 2131689877;
        public static final int playback_speed_text = 2131689879;
        public static final int playback_speed_up_button = 2131689878;
        public static final int presetLayout = 2131689730;
        public static final int preset_spinner = 2131689732;
        public static final int preset_title = 2131689731;
        public static final int previous_button = 2131689882;
        public static final int privacy_image = 2131689687;
        public static final int privacy_text = 2131689690;
        public static final int progress = 2131689699;
        public static final int progress_circular = 2131689511;
        public static final int progress_horizontal = 2131689512;
        public static final int progressbar = 2131689654;
        public static final int progressbar_min = 2131689903;
        public static final int provider_box = 2131689689;
        public static final int query = 2131689668;
        public static final int queue_button = 2131689895;
        public static final int radio = 2131689627;
        public static final int rating = 2131689871;
        public static final int ratingBar = 2131689870;
        public static final int rec_red_icon = 2131689867;
        public static final int rec_status = 2131689868;
        public static final int remove_ad = 2131689717;
        public static final int repeat_button = 2131689893;
        public static final int resetAllButton = 2131689736;
        public static final int resumeCard = 2131689884;
        public static final int resumeText = 2131689885;
        public static final int reverb_spinner = 2131689767;
        public static final int reverb_title_text = 2131689766;
        public static final int right = 2131689557;
        public static final int root = 2131689818;
        public static final int root_layout = 2131689656;
        public static final int root_linear = 2131689770;
        public static final int route_name = 2131689830;
        public static final int saveAsPresetButton = 2131689734;
        public static final int scene_layoutid_cache = 2131689513;
        public static final int screen = 2131689546;
        public static final int scroll = 2131689542;
        public static final int scrollIndicatorDown = 2131689621;
        public static final int scrollIndicatorUp = 2131689618;
        public static final int scrollView = 2131689619;
        public static final int scrollable = 2131689596;
        public static final int search_badge = 2131689638;
        public static final int search_bar = 2131689637;
        public static final int search_button = 2131689639;
        public static final int search_close_btn = 2131689644;
        public static final int search_edit_frame = 2131689640;
        public static final int search_go_btn = 2131689646;
        public static final int search_mag_icon = 2131689641;
        public static final int search_plate = 2131689642;
        public static final int search_src_text = 2131689643;
        public static final int search_voice_btn = 2131689647;
        public static final int seekBar = 2131689889;
        public static final int seekbar_panel = 2131689886;
        public static final int seekbar_time_current = 2131689890;
        public static final int seekbar_time_total = 2131689891;
        public static final int select_dialog_listview = 2131689648;
        public static final int sequential = 2131689597;
        public static final int settings = 2131689831;
        public static final int shortcut = 2131689626;
        public static final int showCustom = 2131689535;
        public static final int showHome = 2131689536;
        public static final int showTitle = 2131689537;
        public static final int shuffle_button = 2131689894;
        public static final int smooth_appbar_layout = 2131689775;
        public static final int snackbar_action = 2131689703;
        public static final int snackbar_text = 2131689702;
        public static final int snap = 2131689543;
        public static final int spacer = 2131689612;
        public static final int split_action_bar = 2131689514;
        public static final int src_atop = 2131689547;
        public static final int src_in = 2131689548;
        public static final int src_over = 2131689549;
        public static final int standard = 2131689591;
        public static final int start = 2131689528;
        public static final int status_bar_latest_event_content = 2131689858;
        public static final int status_info = 2131689900;
        public static final int status_text = 2131689899;
        public static final int stop = 2131689840;
        public static final int stream_view = 2131689875;
        public static final int submenuarrow = 2131689628;
        public static final int submit = 2131689674;
        public static final int submit_area = 2131689645;
        public static final int subtitle = 2131689686;
        public static final int subtitle_text = 2131689876;
        public static final int surface_container = 2131689872;
        public static final int swipe_refresh_layout = 2131689728;
        public static final int tabMode = 2131689531;
        public static final int tab_layout = 2131689723;
        public static final int tag = 2131689669;
        public static final int tag_current_offset = 2131689515;
        public static final int tag_observable_view = 2131689516;
        public static final int tag_observable_view_last_scroll_x = 2131689517;
        public static final int tag_observable_view_last_scroll_y = 2131689518;
        public static final int tag_view_target = 2131689519;
        public static final int text = 2131689649;
        public static final int text1 = 2131689677;
        public static final int text12_5kHz = 2131689757;
        public static final int text12_5kHzGain = 2131689758;
        public static final int text130Hz = 2131689742;
        public static final int text130HzGain = 2131689743;
        public static final int text2 = 2131689864;
        public static final int text2kHz = 2131689751;
        public static final int text2kHzGain = 2131689752;
        public static final int text320Hz = 2131689745;
        public static final int text320HzGain = 2131689746;
        public static final int text50Hz = 2131689739;
        public static final int text50HzGain = 2131689740;
        public static final int text5kHz = 2131689754;
        public static final int text5kHzGain = 2131689755;
        public static final int text800Hz = 2131689748;
        public static final int text800HzGain = 2131689749;
        public static final int textSpacerNoButtons = 2131689620;
        public static final int textView2 = 2131689761;
        public static final int textView3 = 2131689762;
        public static final int textView5 = 2131689765;
        public static final int text_content = 2131689869;
        public static final int text_input_password_toggle = 2131689709;
        public static final int text_panel = 2131689783;
        public static final int time = 2131689862;
        public static final int title = 2131689610;
        public static final int titleFrame = 2131689827;
        public static final int title_bar = 2131689829;
        public static final int title_panel = 2131689905;
        public static final int title_template = 2131689615;
        public static final int together = 2131689598;
        public static final int toggleButton = 2131689790;
        public static final int toggle_play_button = 2131689698;
        public static final int toggle_play_button_min = 2131689902;
        public static final int toolbar = 2131689722;
        public static final int toolbarIcon = 2131689779;
        public static final int toolbarInfo = 2131689781;
        public static final int toolbarSubtitle = 2131689780;
        public static final int toolbarTitle = 2131689782;
        public static final int top = 2131689558;
        public static final int topPanel = 2131689614;
        public static final int topad_container = 2131689774;
        public static final int touch_outside = 2131689700;
        public static final int transitionAlpha = 2131689520;
        public static final int transitionName = 2131689521;
        public static final int transitionPosition = 2131689522;
        public static final int transitionTransform = 2131689523;
        public static final int up = 2131689524;
        public static final int useLogo = 2131689538;
        public static final int value = 2131689574;
        public static final int version = 2131689716;
        public static final int view_offset_helper = 2131689525;
        public static final int virtualizer_seekbar = 2131689760;
        public static final int virtualizer_title_text = 2131689759;
        public static final int wide = 2131689592;
        public static final int widget_content = 2131689909;
        public static final int widget_info = 2131689908;
        public static final int widget_panel = 2131689904;
        public static final int widget_subtitle = 2131689907;
        public static final int widget_title = 2131689906;
        public static final int withText = 2131689589;
        public static final int wrap_content = 2131689550;
    }

    public static final class integer {
        public static final int abc_config_activityDefaultDur = 2131427332;
        public static final int abc_config_activityShortDur = 2131427333;
        public static final int app_bar_elevation_anim_duration = 2131427334;
        public static final int bottom_sheet_slide_duration = 2131427335;
        public static final int bs_grid_colum = 2131427328;
        public static final int bs_initial_grid_row = 2131427329;
        public static final int bs_initial_list_row = 2131427330;
        public static final int cancel_button_image_alpha = 2131427336;
        public static final int design_snackbar_text_max_lines = 2131427331;
        public static final int google_play_services_version = 2131427337;
        public static final int no_limit = 2131427338;
        public static final int status_bar_notification_info_maxnum = 2131427339;
    }

    /**
     * Holds an int id for each string resource, one public static final field per name. Every field is
     * a compile-time constant, so javac copies the value into any class that reads it. Changing a
     * number here does not reach classes already compiled against the old one; they must be rebuilt
     * with this file.
     */
    public static final class string {
        /**
         * Fields are listed by name, with upper case before lower case, and not by value. Neighbouring
         * fields need not have neighbouring numbers, so look up an id only through its field name.
         */
        public static final int ADS = 2131230783;
        /**
         * This value is far from the run used by the fields around it. Nothing may rely on a field's
         * position in this list to predict its number.
         */
        public static final int ANALYTIC_ID = 2131231025;
        public static final int Acestream_Engine = 2131230784;
        public static final int Adaptive_Streaming = 2131230785;
        public static final int Add_Favorite = 2131230786;
        public static final int Albums = 2131230787;
        public static final int All_tracks = 2131230788;
        public static final int Append_to_queue = 2131230789;
        public static final int Application_Cache = 2131230790;
        public static final int Are_you_sure_to_delete = 2131230791;
        public static final int Are_you_sure_to_delete_selected_items = 2131230792;
        public static final int Are_you_sure_want_to_clear_Recent_data = 2131230793;
        public static final int Are_you_sure_want_to_delete_all_favorite = 2131230794;
        public static final int Artists = 2131230795;
        public static final int Audio = 2131230796;
        public static final int BASS_BOOST = 2131230797;
        public static final int Bookmark_saved = 2131230798;
        public static final int Brightness_Gesture = 2131230799;
        public static final int Browsing_History = 2131230800;
        public static final int Buffer_Size = 2131230801;
        /**
         * Like ANALYTIC_ID, this value sits in the later run of numbers rather than beside its
         * alphabetical neighbours.
         */
        public static final int CHROMECAST_ID = 2131231026;
        /**
         * CLOUD and Cloud differ only in case but are separate fields with different ids. The same
         * holds for FAVORITE and Favorite, LIBRARY and Library, RECENT and Recent, and Name and name.
         */
        public static final int CLOUD = 2131230802;
        public static final int Cache_cleared = 2131230803;
        public static final int Clear_data = 2131230804;
        public static final int Cloud = 2131230805;
        public static final int Confirm = 2131230806;
        public static final int Contact_us = 2131230807;
        public static final int Contact_with = 2131230808;
        public static final int Content_Visibility = 2131230809;
        public static final int Copy_link = 2131230810;
        public static final int DEVICES = 2131230811;
        public static final int Data = 2131230812;
        public static final int Debug_Log = 2131230813;
        public static final int Deinterlace = 2131230814;
        public static final int Device = 2131230815;
        public static final int Device_Name = 2131230816;
        public static final int Download_and_install_acestream_engine = 2131230817;
        public static final int Drag_icon_for_reorder = 2131230818;
        public static final int Edit_Favorite = 2131230819;
        public static final int Equalizer = 2131230820;
        public static final int Exit = 2131230821;
        public static final int FAVORITE = 2131230822;
        public static final int Fast_forward_length = 2131230823;
        public static final int Fast_forward_length_summary = 2131230824;
        public static final int Favorite = 2131230825;
        public static final int Filename = 2131230826;
        public static final int General = 2131230827;
        public static final int Genres = 2131230828;
        public static final int Home = 2131230829;
        public static final int Home_Sections = 2131230830;
        public static final int Http_Server = 2131230831;
        public static final int Image = 2131230832;
        public static final int Image_Viewer = 2131230833;
        public static final int Image_library_visibility = 2131230834;
        public static final int Install = 2131230835;
        public static final int Install_Now = 2131230836;
        public static final int Just_now = 2131230837;
        public static final int LIBRARY = 2131230838;
        public static final int LOAD_PRESET = 2131230839;
        public static final int LOCAL_STORAGE = 2131230840;
        public static final int Library = 2131230841;
        public static final int Link = 2131230842;
        public static final int Local_Storage = 2131230843;
        public static final int Local_device_discover_dlna = 2131230844;
        public static final int Local_storage_data_visibility = 2131230845;
        public static final int Media_Decoder = 2131230846;
        public static final int Media_Finder = 2131230847;
        public static final int Media_Player = 2131230848;
        public static final int Media_Renderer = 2131230849;
        public static final int Media_Server = 2131230850;
        public static final int Media_Source = 2131230851;
        public static final int Media_decoder_summary = 2131230852;
        public static final int Music = 2131230853;
        public static final int Music_library_visibility = 2131230854;
        public static final int Name = 2131230855;
        /**
         * OFF and OFF__ are two distinct ids; the trailing underscores are part of the name. Using one
         * where the other is meant compiles without complaint.
         */
        public static final int OFF = 2131230856;
        public static final int OFF__ = 2131230857;
        public static final int OK = 2131230858;
        /**
         * ON__ has no plain ON counterpart in this class, only the underscored form.
         */
        public static final int ON__ = 2131230859;
        /**
         * Open and open are different fields with different values, so case matters when referring to
         * them.
         */
        public static final int Open = 2131230860;
        public static final int Open_with = 2131230861;
        public static final int Open_with_other_player = 2131230862;
        public static final int Organize_sections_for_home_panels = 2131230863;
        public static final int Other = 2131230864;
        public static final int Play_Media_In_Background = 2131230865;
        public static final int Play_all = 2131230866;
        public static final int Play_media_in_background_summary = 2131230867;
        public static final int Play_next = 2131230868;
        public static final int Play_stream = 2131230869;
        public static final int Playlist = 2131230870;
        public static final int Playlist_save_success = 2131230871;
        public static final int Playlist_saved = 2131230872;
        public static final int Playlists = 2131230873;
        public static final int Playlists_data_visibility = 2131230874;
        public static final int Preset = 2131230875;
        public static final int Process_done = 2131230876;
        public static final int Queue = 2131230877;
        public static final int REC = 2131230878;
        public static final int RECENT = 2131230879;
        public static final int REMOVE_ADS = 2131230880;
        public static final int RESET_ALL = 2131230881;
        public static final int Recent = 2131230882;
        public static final int Recent_summary = 2131230883;
        public static final int Recents_data_visibility = 2131230884;
        public static final int Record = 2131230885;
        public static final int Record_check_notification = 2131230886;
        public static final int Recording_folder = 2131230887;
        public static final int Recording_folder_summary = 2131230888;
        public static final int Remove_selected_history = 2131230889;
        public static final int Removing_histories = 2131230890;
        public static final int Reset = 2131230891;
        public static final int Reset_to_default_player_settings = 2131230892;
        public static final int Result = 2131230893;
        public static final int SAVE_PRESET = 2131230894;
        public static final int Save_as_playlist = 2131230895;
        public static final int Saving_playlist_failed = 2131230896;
        public static final int Search = 2131230897;
        public static final int Seek_Gesture = 2131230898;
        public static final int Server = 2131230899;
        public static final int Server_active = 2131230900;
        public static final int Set_as_favorite = 2131230901;
        public static final int Settings = 2131230902;
        public static final int Share_link = 2131230903;
        public static final int Show_Favorites = 2131230904;
        public static final int Show_Files = 2131230905;
        public static final int Show_Image_Library = 2131230906;
        public static final int Show_Music_Library = 2131230907;
        public static final int Show_Playlists = 2131230908;
        public static final int Show_Recents = 2131230909;
        public static final int Show_Video_Library = 2131230910;
        public static final int Sponsored = 2131230911;
        public static final int Stop = 2131230912;
        public static final int Storage = 2131230913;
        public static final int Subtitle = 2131230914;
        public static final int Text = 2131230915;
        public static final int Toggle_playback_speed_control = 2131230916;
        public static final int Unknown = 2131230917;
        public static final int VIRTUALIZER = 2131230918;
        public static final int Version = 2131230919;
        public static final int Video = 2131230920;
        public static final int Video_Quality = 2131230921;
        public static final int Video_library_visibility = 2131230922;
        public static final int Volume_Gesture = 2131230923;
        public static final int Zoom_Gesture = 2131230924;
        /**
         * The abc_ fields carry the lowest numbers in the class even though they come after the
         * capitalised names. This confirms that declaration order and numbering are independent.
         */
        public static final int abc_action_bar_home_description = 2131230720;
        public static final int abc_action_bar_home_description_format = 2131230721;
        public static final int abc_action_bar_home_subtitle_description_format = 2131230722;
        public static final int abc_action_bar_up_description = 2131230723;
        public static final int abc_action_menu_overflow_description = 2131230724;
        public static final int abc_action_mode_done = 2131230725;
        public static final int abc_activity_chooser_view_see_all = 2131230726;
        public static final int abc_activitychooserview_choose_application = 2131230727;
        public static final int abc_capital_off = 2131230728;
        public static final int abc_capital_on = 2131230729;
        /**
         * The abc_font_family_ fields break from the other abc_ fields and take numbers from the later
         * run.
         */
        public static final int abc_font_family_body_1_material = 2131231027;
        public static final int abc_font_family_body_2_material = 2131231028;
        public static final int abc_font_family_button_material = 2131231029;
        public static final int abc_font_family_caption_material = 2131231030;
        public static final int abc_font_family_display_1_material = 2131231031;
        public static final int abc_font_family_display_2_material = 2131231032;
        public static final int abc_font_family_display_3_material = 2131231033;
        public static final int abc_font_family_display_4_material = 2131231034;
        public static final int abc_font_family_headline_material = 2131231035;
        public static final int abc_font_family_menu_material = 2131231036;
        public static final int abc_font_family_subhead_material = 2131231037;
        public static final int abc_font_family_title_material = 2131231038;
        public static final int abc_search_hint = 2131230730;
        public static final int abc_searchview_description_clear = 2131230731;
        public static final int abc_searchview_description_query = 2131230732;
        public static final int abc_searchview_description_search = 2131230733;
        public static final int abc_searchview_description_submit = 2131230734;
        public static final int abc_searchview_description_voice = 2131230735;
        public static final int abc_shareactionprovider_share_with = 2131230736;
        public static final int abc_shareactionprovider_share_with_application = 2131230737;
        public static final int abc_toolbar_collapse_description = 2131230738;
        public static final int accept = 2131231039;
        public static final int action_settings = 2131230925;
        public static final int action_view = 2131230926;
        public static final int app_name = 2131230927;
        public static final int app_title = 2131231040;
        /**
         * Although this field's name says behavior, it is still just a string id, like every other
         * field here.
         */
        public static final int appbar_scrolling_view_behavior = 2131231041;
        public static final int aspect_ratio = 2131230928;
        public static final int automatic = 2131230929;
        public static final int back = 2131230930;
        public static final int bookmark_this_folder = 2131230931;
        public static final int bottom_sheet_behavior = 2131231042;
        public static final int brightness_gesture_summary = 2131230932;
        /**
         * bs_more sits alphabetically among the b names, but its value falls right before the later
         * run that starts at ANALYTIC_ID.
         */
        public static final int bs_more = 2131231024;
        public static final int buy_button = 2131230933;
        public static final int cancel = 2131230934;
        public static final int capture_screenshot = 2131230935;
        /**
         * The cast_notification_ ids are consecutive with each other but separate from the
         * mr_media_route_ ids further down.
         */
        public static final int cast_notification_connected_message = 2131231043;
        public static final int cast_notification_connecting_message = 2131231044;
        public static final int cast_notification_disconnect = 2131231045;
        public static final int character_counter_pattern = 2131231046;
        public static final int choose_file = 2131230936;
        public static final int chroma_format = 2131230937;
        public static final int chroma_format_summary = 2131230938;
        public static final int clear_subtitle = 2131230939;
        public static final int close = 2131230940;
        public static final int close_ad = 2131230941;
        public static final int com_facebook_ads_learn_more = 2131230942;
        public static final int com_facebook_skip_ad = 2131230943;
        public static final int com_facebook_skip_ad_in = 2131230944;
        /**
         * The common_google_play_services_ fields form one consecutive block, in the same order as
         * their names.
         */
        public static final int common_google_play_services_api_unavailable_text = 2131230739;
        public static final int common_google_play_services_enable_button = 2131230740;
        public static final int common_google_play_services_enable_text = 2131230741;
        public static final int common_google_play_services_enable_title = 2131230742;
        public static final int common_google_play_services_install_button = 2131230743;
        public static final int common_google_play_services_install_text_phone = 2131230744;
        public static final int common_google_play_services_install_text_tablet = 2131230745;
        public static final int common_google_play_services_install_title = 2131230746;
        public static final int common_google_play_services_invalid_account_text = 2131230747;
        public static final int common_google_play_services_invalid_account_title = 2131230748;
        public static final int common_google_play_services_network_error_text = 2131230749;
        public static final int common_google_play_services_network_error_title = 2131230750;
        public static final int common_google_play_services_notification_ticker = 2131230751;
        public static final int common_google_play_services_resolution_required_text = 2131230752;
        public static final int common_google_play_services_resolution_required_title = 2131230753;
        public static final int common_google_play_services_restricted_profile_text = 2131230754;
        public static final int common_google_play_services_restricted_profile_title = 2131230755;
        public static final int common_google_play_services_sign_in_failed_text = 2131230756;
        public static final int common_google_play_services_sign_in_failed_title = 2131230757;
        public static final int common_google_play_services_unknown_issue = 2131230758;
        public static final int common_google_play_services_unsupported_text = 2131230759;
        public static final int common_google_play_services_unsupported_title = 2131230760;
        public static final int common_google_play_services_update_button = 2131230761;
        public static final int common_google_play_services_update_text = 2131230762;
        public static final int common_google_play_services_update_title = 2131230763;
        public static final int common_google_play_services_updating_text = 2131230764;
        public static final int common_google_play_services_updating_title = 2131230765;
        public static final int common_google_play_services_wear_update_text = 2131230766;
        public static final int common_open_on_phone = 2131230767;
        public static final int common_signin_button_text = 2131230768;
        public static final int common_signin_button_text_long = 2131230769;
        /**
         * The create_calendar_ and store_picture_ fields come from the later run of numbers, apart
         * from their alphabetical neighbours.
         */
        public static final int create_calendar_message = 2131231047;
        public static final int create_calendar_title = 2131231048;
        public static final int date_modified = 2131230945;
        public static final int deblocking = 2131230946;
        public static final int deblocking_all = 2131230947;
        public static final int deblocking_always = 2131230948;
        public static final int deblocking_nonkey = 2131230949;
        public static final int deblocking_nonref = 2131230950;
        public static final int deblocking_summary = 2131230951;
        public static final int decline = 2131231049;
        /**
         * Five define_ fields are declared here. Only four of them, AndroidIconics, fastadapter,
         * materialdrawer and materialize, have a matching library_ group below;
         * define_font_GoogleMaterial has none.
         */
        public static final int define_AndroidIconics = 2131231050;
        public static final int define_fastadapter = 2131231051;
        public static final int define_font_GoogleMaterial = 2131231052;
        public static final int define_materialdrawer = 2131231053;
        public static final int define_materialize = 2131231054;
        public static final int delete = 2131230952;
        public static final int delete_confirm = 2131230953;
        public static final int done = 2131230954;
        public static final int download = 2131230955;
        public static final int edit = 2131230956;
        public static final int enable_frame_skip = 2131230957;
        public static final int enable_frame_skip_summary = 2131230958;
        public static final int enable_time_stretching_audio = 2131230959;
        public static final int enable_time_stretching_audio_summary = 2131230960;
        public static final int encoding = 2131230961;
        public static final int error_dialog_title = 2131230962;
        public static final int error_source_empty = 2131230963;
        public static final int error_streaming = 2131230964;
        public static final int from_url = 2131230965;
        public static final int grid = 2131230966;
        public static final int hardware_acceleration = 2131230967;
        public static final int hardware_acceleration_decoding = 2131230968;
        public static final int hardware_acceleration_disabled = 2131230969;
        public static final int hardware_acceleration_full = 2131230970;
        public static final int hardware_acceleration_summary = 2131230971;
        public static final int imageview_activity = 2131230972;
        public static final int input_text_hint = 2131230973;
        public static final int learn_more = 2131230974;
        /**
         * Each library_ group has the same eleven suffixes, from author to year, with consecutive ids
         * inside the group. The groups follow one another without gaps.
         */
        public static final int library_AndroidIconics_author = 2131231055;
        public static final int library_AndroidIconics_authorWebsite = 2131231056;
        public static final int library_AndroidIconics_isOpenSource = 2131231057;
        public static final int library_AndroidIconics_libraryDescription = 2131231058;
        public static final int library_AndroidIconics_libraryName = 2131231059;
        public static final int library_AndroidIconics_libraryVersion = 2131231060;
        public static final int library_AndroidIconics_libraryWebsite = 2131231061;
        public static final int library_AndroidIconics_licenseId = 2131231062;
        public static final int library_AndroidIconics_owner = 2131231063;
        public static final int library_AndroidIconics_repositoryLink = 2131231064;
        public static final int library_AndroidIconics_year = 2131231065;
        /**
         * Same eleven suffixes as the AndroidIconics group; the ids continue directly after its year
         * entry.
         */
        public static final int library_fastadapter_author = 2131231066;
        public static final int library_fastadapter_authorWebsite = 2131231067;
        public static final int library_fastadapter_isOpenSource = 2131231068;
        public static final int library_fastadapter_libraryDescription = 2131231069;
        public static final int library_fastadapter_libraryName = 2131231070;
        public static final int library_fastadapter_libraryVersion = 2131231071;
        public static final int library_fastadapter_libraryWebsite = 2131231072;
        public static final int library_fastadapter_licenseId = 2131231073;
        public static final int library_fastadapter_owner = 2131231074;
        public static final int library_fastadapter_repositoryLink = 2131231075;
        public static final int library_fastadapter_year = 2131231076;
        /**
         * Same eleven suffixes again, continuing the run without a gap.
         */
        public static final int library_materialdrawer_author = 2131231077;
        public static final int library_materialdrawer_authorWebsite = 2131231078;
        public static final int library_materialdrawer_isOpenSource = 2131231079;
        public static final int library_materialdrawer_libraryDescription = 2131231080;
        public static final int library_materialdrawer_libraryName = 2131231081;
        public static final int library_materialdrawer_libraryVersion = 2131231082;
        public static final int library_materialdrawer_libraryWebsite = 2131231083;
        public static final int library_materialdrawer_licenseId = 2131231084;
        public static final int library_materialdrawer_owner = 2131231085;
        public static final int library_materialdrawer_repositoryLink = 2131231086;
        public static final int library_materialdrawer_year = 2131231087;
        /**
         * This is the last library_ group. Its year entry is followed in value by
         * material_drawer_close and material_drawer_open.
         */
        public static final int library_materialize_author = 2131231088;
        public static final int library_materialize_authorWebsite = 2131231089;
        public static final int library_materialize_isOpenSource = 2131231090;
        public static final int library_materialize_libraryDescription = 2131231091;
        public static final int library_materialize_libraryName = 2131231092;
        public static final int library_materialize_libraryVersion = 2131231093;
        public static final int library_materialize_libraryWebsite = 2131231094;
        public static final int library_materialize_licenseId = 2131231095;
        public static final int library_materialize_owner = 2131231096;
        public static final int library_materialize_repositoryLink = 2131231097;
        public static final int library_materialize_year = 2131231098;
        /**
         * list has a lower value than the library_ fields declared just above it, because it belongs
         * to the earlier run of numbers.
         */
        public static final int list = 2131230975;
        public static final int load_preset = 2131230976;
        public static final int loading = 2131230977;
        public static final int material_drawer_close = 2131231099;
        public static final int material_drawer_open = 2131231100;
        public static final int more = 2131230978;
        /**
         * The mr_ ids come from the earliest run of numbers, below any capitalised name, and are
         * consecutive in name order.
         */
        public static final int mr_media_route_button_content_description = 2131230770;
        public static final int mr_media_route_chooser_searching = 2131230771;
        public static final int mr_media_route_chooser_title = 2131230772;
        public static final int mr_media_route_controller_disconnect = 2131230773;
        public static final int mr_media_route_controller_no_info_available = 2131230774;
        public static final int mr_media_route_controller_pause = 2131230775;
        public static final int mr_media_route_controller_play = 2131230776;
        public static final int mr_media_route_controller_settings_description = 2131230777;
        public static final int mr_media_route_controller_stop = 2131230778;
        public static final int mr_system_route_name = 2131230779;
        public static final int mr_user_route_category_name = 2131230780;
        /**
         * This lower-case name is separate from Name, which has a different id.
         */
        public static final int name = 2131230979;
        public static final int native_main_image = 2131230980;
        public static final int native_privacy_information_icon_image = 2131230981;
        public static final int network_caching = 2131230982;
        public static final int network_caching_summary = 2131230983;
        public static final int no_current_media = 2131230984;
        public static final int no_items = 2131230985;
        /**
         * This lower-case open is separate from Open, which has a different id.
         */
        public static final int open = 2131230986;
        public static final int performance_prefs_category = 2131230987;
        public static final int play = 2131230988;
        public static final int play_pause = 2131230989;
        public static final int preset_name = 2131230990;
        public static final int preset_saved = 2131230991;
        public static final int pull_down_to_refresh = 2131230992;
        public static final int quit_button = 2131230993;
        public static final int record_livestream = 2131230994;
        public static final int release_to_refresh = 2131230995;
        public static final int reload = 2131230996;
        public static final int resume_from = 2131230997;
        public static final int retry = 2131230998;
        public static final int retry_button = 2131230999;
        public static final int save_preset = 2131231000;
        public static final int search_history = 2131231001;
        /**
         * search_menu_title and status_bar_notification_info_overflow take the earliest numbers,
         * unlike the search_ and s fields around them.
         */
        public static final int search_menu_title = 2131230781;
        public static final int search_online = 2131231002;
        public static final int search_playlist = 2131231003;
        public static final int search_subtitles = 2131231004;
        public static final int seek_gesture_summary = 2131231005;
        public static final int select_all = 2131231006;
        public static final int share = 2131231007;
        public static final int share_using = 2131231008;
        public static final int sort_by = 2131231009;
        public static final int status_bar_notification_info_overflow = 2131230782;
        public static final int store_picture_message = 2131231101;
        public static final int store_picture_title = 2131231102;
        public static final int subtitle_encoding = 2131231010;
        public static final int subtitle_languages = 2131231011;
        public static final int subtitle_track = 2131231012;
        public static final int title_activity_acestream_download = 2131231013;
        public static final int title_activity_plugin_install = 2131231014;
        public static final int title_activity_setting = 2131231015;
        public static final int title_activity_uninstall_plugin = 2131231016;
        public static final int unlicensed_dialog_body = 2131231017;
        public static final int unlicensed_dialog_retry_body = 2131231018;
        public static final int unlicensed_dialog_title = 2131231019;
        public static final int upgrade_to_pro = 2131231020;
        public static final int view_as = 2131231021;
        public static final int volume_gesture_summary = 2131231022;
        public static final int zoom_gesture_summary = 2131231023;

        /**
         * The class holds only static constants, so an instance created through this public
         * constructor carries no state.
         */
        public string() {
        }
    }

    /**
     * Holds an int id for each xml resource, declared as compile-time constants like the string ids.
     * Callers keep the copied value until they are recompiled.
     */
    public static final class xml {
        /**
         * These six ids are consecutive in name order and share no values with the string ids.
         */
        public static final int data_preference = 2131099648;
        public static final int global_tracker_ = 2131099649;
        public static final int player_preference = 2131099650;
        public static final int pref_general = 2131099651;
        public static final int pref_headers = 2131099652;
        public static final int server_preference = 2131099653;

        /**
         * An instance has no fields; only the static constants matter.
         */
        public xml() {
        }
    }
}
