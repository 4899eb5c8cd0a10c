package me.lanvania.total;

/**
 * Holds an int id for each string resource, one public static final field per name. Every field is
 * a compile-time constant, so javac copies the value into any class that reads it. Changing a
 * number here does not reach classes already compiled against the old one; they must be rebuilt
 * with this file.
 */
public final class R$string {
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
    public R$string() {
    }
}
