/*
 * Declares 629 named int constants and nothing else: there are no methods, no instance fields and
 * no initialisation logic. Every value is a hexadecimal literal whose upper 16 bits are 0x7f0a, so
 * the entries differ only in their lower 16 bits, from 0x0000 on action_bar_activity_content to
 * 0x0274 on mn_share. Each field is a static final primitive set from a constant expression, so
 * Java treats it as a compile-time constant. A class that reads one copies the number into its own
 * bytecode, reading it does not initialise this class, and a changed value reaches that class only
 * when it is recompiled.
 */
package com.dranevex.qxh;

/**
 * Marking the class final prevents subclassing. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance would carry nothing because every member is static.
 * Values are read as ViewIds.name or through a static import.
 */
public final class ViewIds {
    /**
     * As a worked conversion, 0x7f0a0036 equals 0x7f0a × 65536 + 0x36, that is 32522 × 65536 + 54
     * = 2131361846. Every literal here starts with 0x7f, which is below 0x80, so no value sets the
     * int sign bit and each one stays positive when compared, sorted or printed.
     */
    public static final int action_bar = 0x7f0a0036;
    /**
     * A lower half of 0x0000 still gives 2131361792, not zero, because the upper half 0x7f0a is
     * nonzero. So a test such as id != 0 never mistakes this constant, or any other entry, for an
     * absent value.
     */
    public static final int action_bar_activity_content = 0x7f0a0000;
    /**
     * Fields are arranged by name, not by value. action_bar_container (0x0035) sits between
     * action_bar_activity_content (0x0000) and action_bar_overlay_layout (0x0039), so reading down
     * the list says nothing about numeric neighbours or gaps. A new name placed in order gets no
     * value from its position.
     */
    public static final int action_bar_container = 0x7f0a0035;
    public static final int action_bar_overlay_layout = 0x7f0a0039;
    public static final int action_bar_root = 0x7f0a0034;
    public static final int action_bar_subtitle = 0x7f0a003d;
    public static final int action_bar_title = 0x7f0a003c;
    public static final int action_context_bar = 0x7f0a0037;
    /**
     * The lowest lower halves are scattered by name: 0x0001 here, 0x0002 on action_menu_presenter
     * and 0x0003 on auto_focus. Their numeric successors appear much further down the list under
     * unrelated letters.
     */
    public static final int action_menu_divider = 0x7f0a0001;
    public static final int action_menu_presenter = 0x7f0a0002;
    public static final int action_mode_close_button = 0x7f0a003e;
    public static final int activity_chooser_view_content = 0x7f0a003f;
    public static final int activity_container = 0x7f0a010f;
    public static final int actv_phone = 0x7f0a014d;
    public static final int always = 0x7f0a0022;
    /**
     * api_repay_info 0x0198 is followed in value by tv_api_repay_success_title 0x0199, and
     * api_repay_result_unknown_info 0x0190 by tv_api_repay_result_unknown_info 0x0191. In both
     * pairs the tv_ name is exactly one higher, though the list places the two names in separate
     * sections.
     */
    public static final int api_repay_info = 0x7f0a0198;
    public static final int api_repay_result_unknown_info = 0x7f0a0190;
    public static final int auto_focus = 0x7f0a0003;
    public static final int beginning = 0x7f0a0025;
    /**
     * Read in list order, bt_bank_type_next (0x018c) comes before bt_input_bank_card_info_next
     * (0x018b) although its value is one higher. bt_password_next is 0x018e, with ll_password
     * (0x018d) between them, so value order and name order disagree here as elsewhere.
     */
    public static final int bt_bank_type_next = 0x7f0a018c;
    public static final int bt_calc = 0x7f0a005d;
    public static final int bt_call_service = 0x7f0a0182;
    public static final int bt_cancel = 0x7f0a01ea;
    public static final int bt_change_password = 0x7f0a00ad;
    public static final int bt_city = 0x7f0a0212;
    /**
     * bt_confirm (0x006c) and confirm (0x01e5) are separate numbers despite the shared word. Both
     * are constant expressions, so they can serve as case labels in one switch. Two labels with
     * the same value in a single switch fail to compile, which is a quick way to catch an
     * accidental duplicate.
     */
    public static final int bt_confirm = 0x7f0a006c;
    public static final int bt_finish = 0x7f0a00a1;
    public static final int bt_get_email_code = 0x7f0a01bb;
    public static final int bt_get_sms_code = 0x7f0a01ac;
    public static final int bt_go_shopping = 0x7f0a0073;
    public static final int bt_input_bank_card_info_next = 0x7f0a018b;
    public static final int bt_login = 0x7f0a00f8;
    public static final int bt_next = 0x7f0a00d5;
    public static final int bt_ok = 0x7f0a017b;
    public static final int bt_password_next = 0x7f0a018e;
    public static final int bt_pay = 0x7f0a0065;
    public static final int bt_pay_success_aa = 0x7f0a012f;
    public static final int bt_recharge = 0x7f0a0153;
    public static final int bt_refresh = 0x7f0a0266;
    public static final int bt_refund = 0x7f0a00c9;
    public static final int bt_register = 0x7f0a01cf;
    public static final int bt_repay = 0x7f0a0183;
    public static final int bt_repay_get_sms_code = 0x7f0a0196;
    public static final int bt_repay_success = 0x7f0a019d;
    public static final int bt_rp_next = 0x7f0a009e;
    public static final int bt_save = 0x7f0a01b0;
    public static final int bt_send = 0x7f0a00cf;
    public static final int bt_send_aa = 0x7f0a005e;
    public static final int bt_use = 0x7f0a00ca;
    /**
     * Three cancel names carry three different numbers: bt_cancel 0x01ea, btn_cancel 0x01d8 and
     * cancel 0x01e1. Comparing an incoming int against the wrong one compiles without complaint
     * and simply never matches.
     */
    public static final int btn_cancel = 0x7f0a01d8;
    public static final int btn_done = 0x7f0a01d9;
    public static final int cancel = 0x7f0a01e1;
    public static final int card = 0x7f0a00d4;
    public static final int cb_agree_register = 0x7f0a00ea;
    public static final int cb_bind_card_agree = 0x7f0a019c;
    /**
     * The change-password names form a consecutive run: rl_root_change_password 0x00a9,
     * et_old_password 0x00aa, et_new_password 0x00ab, this field 0x00ac and bt_change_password
     * 0x00ad. The list spreads them across its b, c, e and r sections.
     */
    public static final int cb_display_password = 0x7f0a00ac;
    public static final int cb_show_pwd = 0x7f0a01af;
    public static final int cet_answer = 0x7f0a01c6;
    public static final int cet_bank_phone = 0x7f0a0189;
    public static final int cet_bank_type = 0x7f0a0187;
    public static final int cet_card_no = 0x7f0a00e8;
    public static final int cet_major = 0x7f0a00da;
    public static final int cet_merchant_code = 0x7f0a01e8;
    public static final int cet_message = 0x7f0a00ce;
    public static final int cet_name = 0x7f0a00e6;
    public static final int cet_password = 0x7f0a00f6;
    public static final int cet_phone = 0x7f0a00e3;
    public static final int cet_repay_sms_code = 0x7f0a0195;
    public static final int cet_school = 0x7f0a00b2;
    public static final int cet_secure_code = 0x7f0a0185;
    public static final int cet_sms_code = 0x7f0a01ab;
    public static final int cet_valid_date = 0x7f0a0188;
    public static final int changing = 0x7f0a0023;
    public static final int checkbox = 0x7f0a0047;
    /**
     * collapseActionView 0x0029, ifRoom 0x002a, withText 0x002b, inside 0x002c and outside 0x002d
     * are consecutive, continuing straight on from none at 0x0028.
     */
    public static final int collapseActionView = 0x7f0a0029;
    public static final int confirm = 0x7f0a01e5;
    public static final int container = 0x7f0a007f;
    public static final int coupon_container = 0x7f0a0105;
    public static final int crop_image = 0x7f0a01d7;
    public static final int datepicker = 0x7f0a01e6;
    /**
     * decode, decode_failed and decode_succeeded hold 0x0004 to 0x0006, and encode_failed and
     * encode_succeeded continue at 0x0007 and 0x0008. The failure and success forms of each word
     * differ by exactly one, a relation that lasts only while these literals stay as written.
     */
    public static final int decode = 0x7f0a0004;
    public static final int decode_failed = 0x7f0a0005;
    public static final int decode_succeeded = 0x7f0a0006;
    public static final int default_activity_button = 0x7f0a0042;
    public static final int desc = 0x7f0a020f;
    public static final int dialog = 0x7f0a0032;
    /**
     * The six mixed-case names disableHome 0x0018, homeAsUp 0x0019, showCustom 0x001a, showHome
     * 0x001b, showTitle 0x001c and useLogo 0x001d are consecutive, although the list scatters them
     * under d, h, s and u.
     */
    public static final int disableHome = 0x7f0a0018;
    public static final int discount_icons = 0x7f0a021c;
    public static final int done_cancel_bar = 0x7f0a01d6;
    public static final int dropdown = 0x7f0a0033;
    /**
     * edit_query at 0x004a opens a consecutive block that runs through search_bar 0x004b,
     * search_badge 0x004c and search_button 0x004d up to search_voice_btn 0x0055, with submit_area
     * taking 0x0053 in the middle. Name order puts search_badge before search_bar even though its
     * value is one higher.
     */
    public static final int edit_query = 0x7f0a004a;
    public static final int empty_view = 0x7f0a0081;
    public static final int encode_failed = 0x7f0a0007;
    public static final int encode_succeeded = 0x7f0a0008;
    public static final int end = 0x7f0a0026;
    public static final int et_amount = 0x7f0a0064;
    public static final int et_cellphone = 0x7f0a01ad;
    public static final int et_code = 0x7f0a0068;
    public static final int et_count = 0x7f0a0078;
    public static final int et_email = 0x7f0a01b9;
    public static final int et_email_code = 0x7f0a01ba;
    public static final int et_id = 0x7f0a01a9;
    public static final int et_input = 0x7f0a0230;
    public static final int et_new_password = 0x7f0a00ab;
    public static final int et_old_password = 0x7f0a00aa;
    /**
     * The six fields p0 to p5 take 0x7f0a0231 to 0x7f0a0236 in steps of one, so et_pay_password_p0
     * + 3 equals et_pay_password_p3. Index arithmetic of that kind holds only while all six
     * literals keep this exact spacing.
     */
    public static final int et_pay_password_p0 = 0x7f0a0231;
    public static final int et_pay_password_p1 = 0x7f0a0232;
    public static final int et_pay_password_p2 = 0x7f0a0233;
    public static final int et_pay_password_p3 = 0x7f0a0234;
    public static final int et_pay_password_p4 = 0x7f0a0235;
    public static final int et_pay_password_p5 = 0x7f0a0236;
    public static final int et_pwd = 0x7f0a01ae;
    public static final int expand_activities_button = 0x7f0a0040;
    public static final int expanded_menu = 0x7f0a0046;
    /**
     * gone 0x001e, invisible 0x001f and visible 0x0020 are consecutive, with number following at
     * 0x0021. Their order by value differs from their order by name, where visible sits near the
     * end of the list.
     */
    public static final int gone = 0x7f0a001e;
    public static final int home = 0x7f0a0009;
    public static final int homeAsUp = 0x7f0a0019;
    public static final int horizon_divider = 0x7f0a01da;
    public static final int icon = 0x7f0a0044;
    public static final int ifRoom = 0x7f0a002a;
    /**
     * image (0x0041), img (0x01e7) and iv_img (0x00c2) are three distinct values. Their similar
     * spellings make it easy to pass the wrong one, and a plain int constant does nothing to flag
     * the mix-up.
     */
    public static final int image = 0x7f0a0041;
    public static final int img = 0x7f0a01e7;
    public static final int inside = 0x7f0a002c;
    public static final int invisible = 0x7f0a001f;
    public static final int item = 0x7f0a0213;
    public static final int item_tip = 0x7f0a0227;
    public static final int iv_aa_empty = 0x7f0a0071;
    public static final int iv_aa_qrcode = 0x7f0a005b;
    public static final int iv_ad_splash = 0x7f0a01b8;
    public static final int iv_amount = 0x7f0a0152;
    public static final int iv_avatar = 0x7f0a0264;
    public static final int iv_bank_icon = 0x7f0a008a;
    public static final int iv_call_merchant = 0x7f0a0108;
    public static final int iv_card_forward = 0x7f0a016a;
    public static final int iv_cat = 0x7f0a0263;
    public static final int iv_cat_calculate_result = 0x7f0a0097;
    public static final int iv_cat_calculating = 0x7f0a0096;
    /**
     * iv_cat_calculating_bg 0x0095, this field 0x0096 and iv_cat_calculate_result 0x0097 sit
     * inside an unbroken run. It starts at rl_rp_cat_cartoon 0x0094 and passes through
     * ll_progress_bar_container, tv_rp_amount, pb_rp_calculating, tv_calculate_rp_hint, tv_rp_desc
     * and tv_rp_next_tip to bt_rp_next 0x009e.
     */
    public static final int iv_cat_calculating_bg = 0x7f0a0095;
    public static final int iv_cat_not_login = 0x7f0a0260;
    public static final int iv_choice_icon = 0x7f0a022c;
    public static final int iv_clock = 0x7f0a01c8;
    public static final int iv_coupon_forward = 0x7f0a013a;
    /**
     * iv_dot_0 to iv_dot_3 are 0x01ca to 0x01cd, one apart, and ll_dots_container is 0x01c9, just
     * below iv_dot_0. So iv_dot_0 + n gives the n-th dot for n from 0 to 3. For n = 4 the sum
     * would be 0x01ce, which is the value of tv.
     */
    public static final int iv_dot_0 = 0x7f0a01ca;
    public static final int iv_dot_1 = 0x7f0a01cb;
    public static final int iv_dot_2 = 0x7f0a01cc;
    public static final int iv_dot_3 = 0x7f0a01cd;
    public static final int iv_email_forward = 0x7f0a0163;
    public static final int iv_example = 0x7f0a00a4;
    public static final int iv_forward = 0x7f0a0229;
    public static final int iv_head = 0x7f0a00a0;
    public static final int iv_icon = 0x7f0a014e;
    public static final int iv_img = 0x7f0a00c2;
    public static final int iv_img_forward = 0x7f0a015e;
    /**
     * The suffixed iv_img_forward1 has the lower value, 0x015c, against 0x015e for iv_img_forward,
     * with rl_avatar 0x015d between them. A trailing digit on a name says nothing about its
     * number.
     */
    public static final int iv_img_forward1 = 0x7f0a015c;
    public static final int iv_item_aa = 0x7f0a024e;
    public static final int iv_item_aa_get = 0x7f0a024b;
    public static final int iv_item_coupon = 0x7f0a0251;
    public static final int iv_item_message = 0x7f0a023d;
    public static final int iv_item_my_bills_forward = 0x7f0a0247;
    public static final int iv_item_my_bills_notify = 0x7f0a0248;
    public static final int iv_item_my_bills_title = 0x7f0a0245;
    public static final int iv_item_my_pay_records = 0x7f0a0242;
    public static final int iv_item_order_child_split = 0x7f0a0206;
    public static final int iv_load = 0x7f0a0211;
    public static final int iv_loading_coupon = 0x7f0a0138;
    public static final int iv_location_load = 0x7f0a020d;
    public static final int iv_merchant_big = 0x7f0a0210;
    public static final int iv_merchant_single_img = 0x7f0a00fe;
    public static final int iv_message_forward = 0x7f0a023f;
    public static final int iv_next_action_ico = 0x7f0a0144;
    public static final int iv_order_detail_location = 0x7f0a0117;
    public static final int iv_password = 0x7f0a0255;
    public static final int iv_pay_record_merchant_img = 0x7f0a0205;
    public static final int iv_qrcode = 0x7f0a00f5;
    public static final int iv_recharge_forward = 0x7f0a0202;
    public static final int iv_success = 0x7f0a0141;
    public static final int iv_tip = 0x7f0a00d1;
    public static final int iv_xianhua_intro = 0x7f0a0267;
    /**
     * home 0x0009 and launch_product_query 0x000a continue the run of low values. Together with
     * progress_circular, progress_horizontal, ptr_content, ptr_progress, ptr_text, quit,
     * restart_preview, return_scan_result and the two search_book_contents names, they fill every
     * lower half from 0x0009 to 0x0014.
     */
    public static final int launch_product_query = 0x7f0a000a;
    public static final int line = 0x7f0a0060;
    public static final int line1 = 0x7f0a01e0;
    /**
     * Unlike the numbered dots, line_0 to line_4 are not evenly spaced: they are 0x00b8, 0x0085,
     * 0x0087, 0x00c7 and 0x00c8. line_0 is not even the smallest of the five, so no
     * base-plus-index formula yields them and each must be named directly.
     */
    public static final int line_0 = 0x7f0a00b8;
    public static final int line_1 = 0x7f0a0085;
    public static final int line_2 = 0x7f0a0087;
    public static final int line_3 = 0x7f0a00c7;
    public static final int line_4 = 0x7f0a00c8;
    public static final int line_head = 0x7f0a01d4;
    public static final int line_in_activity = 0x7f0a010c;
    public static final int line_in_coupon = 0x7f0a0104;
    public static final int line_in_merchant = 0x7f0a00c0;
    public static final int list = 0x7f0a0080;
    /**
     * listMode 0x0015, normal 0x0016 and tabMode 0x0017 are consecutive. listMode lands before
     * list_item because the sort compares character codes and uppercase M (0x4d) comes before the
     * underscore (0x5f). line1 comes before line_0 by the same rule, since the digit 1 is 0x31.
     */
    public static final int listMode = 0x7f0a0015;
    public static final int list_item = 0x7f0a0043;
    public static final int ll = 0x7f0a00ed;
    public static final int ll_aa_related_orders_reload = 0x7f0a006f;
    public static final int ll_action = 0x7f0a0181;
    public static final int ll_count = 0x7f0a0076;
    public static final int ll_discount_detail = 0x7f0a0218;
    public static final int ll_dots_container = 0x7f0a01c9;
    public static final int ll_invite = 0x7f0a00f4;
    public static final int ll_message = 0x7f0a00cd;
    public static final int ll_order_detail_content = 0x7f0a0115;
    public static final int ll_orders_reload = 0x7f0a0268;
    public static final int ll_password = 0x7f0a018d;
    public static final int ll_pay = 0x7f0a0221;
    public static final int ll_progress_bar_container = 0x7f0a0098;
    public static final int ll_reload = 0x7f0a0131;
    public static final int ll_repay_sms_code = 0x7f0a0194;
    public static final int ll_sms_code = 0x7f0a00b1;
    /**
     * ll_step_1 to ll_step_3 run 0x00a6 to 0x00a8, one apart, directly after iv_example 0x00a4 and
     * tv_worried 0x00a5.
     */
    public static final int ll_step_1 = 0x7f0a00a6;
    public static final int ll_step_2 = 0x7f0a00a7;
    public static final int ll_step_3 = 0x7f0a00a8;
    public static final int lv_aa_related_orders = 0x7f0a006e;
    public static final int lv_answer = 0x7f0a01c7;
    public static final int lv_card_group = 0x7f0a0175;
    public static final int lv_card_type = 0x7f0a0172;
    public static final int lv_city = 0x7f0a00ae;
    public static final int lv_coupons = 0x7f0a00cb;
    public static final int lv_history_list = 0x7f0a01b1;
    public static final int lv_items = 0x7f0a01f6;
    public static final int lv_merchant_list = 0x7f0a01b2;
    public static final int lv_online_messages = 0x7f0a00cc;
    public static final int lv_orders = 0x7f0a0130;
    public static final int lv_repay_records = 0x7f0a018f;
    public static final int lv_schools = 0x7f0a00af;
    public static final int merchant_address = 0x7f0a0147;
    /**
     * The numbered dividers are unevenly spaced: merchant_divider_line2 is 0x0109,
     * merchant_divider_line4 0x010e and merchant_divider_line5 0x0112. The gaps are 5 and 4, so
     * the number in a name cannot be turned into a value by arithmetic.
     */
    public static final int merchant_divider_line2 = 0x7f0a0109;
    public static final int merchant_divider_line4 = 0x7f0a010e;
    public static final int merchant_divider_line5 = 0x7f0a0112;
    public static final int merchant_name = 0x7f0a0146;
    public static final int message = 0x7f0a01df;
    public static final int message_img = 0x7f0a01e4;
    public static final int middle = 0x7f0a0027;
    /**
     * The mn_ names sit at the top of the numeric range, from 0x0269 on this field to 0x0274 on
     * mn_share, with no value skipped. search at 0x0273 falls inside the block, between
     * mn_service_phone 0x0272 and mn_share, so a range check from mn_aa_tip to mn_share would also
     * accept search.
     */
    public static final int mn_aa_tip = 0x7f0a0269;
    public static final int mn_feed_back = 0x7f0a026e;
    public static final int mn_invite = 0x7f0a026d;
    public static final int mn_item = 0x7f0a026b;
    public static final int mn_question = 0x7f0a026f;
    public static final int mn_search = 0x7f0a026c;
    public static final int mn_service_phone = 0x7f0a0272;
    public static final int mn_share = 0x7f0a0274;
    public static final int mn_unbind = 0x7f0a026a;
    public static final int mn_update = 0x7f0a0270;
    public static final int mn_user_agreement = 0x7f0a0271;
    public static final int name = 0x7f0a00d3;
    /**
     * negative 0x01dc and positive 0x01dd are one apart. They sit inside a run from btn_cancel
     * 0x01d8 to img 0x01e7 that also covers btn_done, horizon_divider, vertical_divider,
     * title_line, message, line1, cancel, tv_b, tv_a, message_img, confirm and datepicker.
     */
    public static final int negative = 0x7f0a01dc;
    public static final int never = 0x7f0a0024;
    public static final int none = 0x7f0a0028;
    public static final int normal = 0x7f0a0016;
    public static final int number = 0x7f0a0021;
    public static final int order_fragment = 0x7f0a0061;
    public static final int origin_price = 0x7f0a0215;
    public static final int outside = 0x7f0a002d;
    public static final int pager = 0x7f0a00b3;
    public static final int paid_amount = 0x7f0a0148;
    public static final int password = 0x7f0a01ed;
    public static final int pay_success_amount = 0x7f0a006a;
    public static final int pb = 0x7f0a01d0;
    public static final int pb_rp_calculating = 0x7f0a009a;
    public static final int positive = 0x7f0a01dd;
    public static final int preview_view = 0x7f0a0074;
    public static final int price = 0x7f0a0214;
    public static final int progress_circular = 0x7f0a000b;
    public static final int progress_horizontal = 0x7f0a000c;
    /**
     * ptr_container (0x006d) shares a prefix with ptr_content (0x000d) but lies far from it. The
     * two values differ by 0x60, or 96, yet their literals differ in a single hex digit, so a
     * misread is easy to overlook.
     */
    public static final int ptr_container = 0x7f0a006d;
    public static final int ptr_content = 0x7f0a000d;
    public static final int ptr_progress = 0x7f0a000e;
    public static final int ptr_text = 0x7f0a000f;
    public static final int pw_password = 0x7f0a01b4;
    public static final int quit = 0x7f0a0010;
    public static final int radio = 0x7f0a0049;
    public static final int restart_preview = 0x7f0a0011;
    public static final int return_scan_result = 0x7f0a0012;
    public static final int rl_aa = 0x7f0a012d;
    public static final int rl_aa_hint = 0x7f0a0238;
    public static final int rl_aa_order = 0x7f0a0204;
    public static final int rl_aa_related_orders_empty = 0x7f0a0070;
    public static final int rl_address_phone = 0x7f0a0106;
    public static final int rl_amount = 0x7f0a0150;
    public static final int rl_answer = 0x7f0a01c5;
    public static final int rl_api_bind_card_info = 0x7f0a016e;
    public static final int rl_available_merchant = 0x7f0a00c1;
    public static final int rl_available_merchant_ids = 0x7f0a00bc;
    public static final int rl_avatar = 0x7f0a015d;
    public static final int rl_bill_repay_day = 0x7f0a0159;
    public static final int rl_bound_card_info = 0x7f0a0089;
    public static final int rl_buttons = 0x7f0a00b5;
    public static final int rl_card = 0x7f0a0167;
    public static final int rl_cellphone = 0x7f0a0164;
    public static final int rl_coupon = 0x7f0a0102;
    public static final int rl_desc = 0x7f0a00c5;
    public static final int rl_email = 0x7f0a015f;
    public static final int rl_exit = 0x7f0a016b;
    public static final int rl_fail = 0x7f0a01f7;
    public static final int rl_find = 0x7f0a0134;
    /**
     * The three rl_has_bill_ values are not in name order: close is 0x025c, no_unsettle 0x025b and
     * open 0x025d. Together with rl_usable_limit 0x025a, rl_no_bill 0x025e and rl_not_login 0x025f
     * they form one unbroken run.
     */
    public static final int rl_has_bill_close = 0x7f0a025c;
    public static final int rl_has_bill_no_unsettle = 0x7f0a025b;
    public static final int rl_has_bill_open = 0x7f0a025d;
    public static final int rl_has_coupon = 0x7f0a013d;
    public static final int rl_head = 0x7f0a00b6;
    public static final int rl_hot_merchant_bar = 0x7f0a0219;
    public static final int rl_info = 0x7f0a016c;
    public static final int rl_loading_coupon = 0x7f0a0137;
    public static final int rl_location = 0x7f0a020c;
    public static final int rl_merchant = 0x7f0a00be;
    public static final int rl_merchant_activity = 0x7f0a010b;
    public static final int rl_merchant_desc = 0x7f0a0110;
    public static final int rl_merchant_detail_pay_bar = 0x7f0a021e;
    public static final int rl_merchant_img = 0x7f0a00fd;
    public static final int rl_merchant_key_info = 0x7f0a00fc;
    public static final int rl_merchant_nearby = 0x7f0a01fe;
    public static final int rl_merchant_no = 0x7f0a01fd;
    public static final int rl_message = 0x7f0a023c;
    public static final int rl_my_aa = 0x7f0a024d;
    public static final int rl_my_aa_get = 0x7f0a024a;
    public static final int rl_my_bills = 0x7f0a0244;
    public static final int rl_my_coupon = 0x7f0a0250;
    public static final int rl_my_pay_records = 0x7f0a0241;
    public static final int rl_next_action = 0x7f0a0143;
    public static final int rl_no_bill = 0x7f0a025e;
    public static final int rl_no_bound_card = 0x7f0a008e;
    public static final int rl_no_coupon = 0x7f0a013b;
    public static final int rl_no_wifi_tip = 0x7f0a00ff;
    public static final int rl_normal = 0x7f0a023a;
    public static final int rl_not_login = 0x7f0a025f;
    public static final int rl_order = 0x7f0a0066;
    public static final int rl_parent = 0x7f0a00fa;
    public static final int rl_password = 0x7f0a0254;
    public static final int rl_pay = 0x7f0a014b;
    public static final int rl_pay_bar = 0x7f0a0101;
    public static final int rl_pay_bar_floating = 0x7f0a0114;
    public static final int rl_pay_no = 0x7f0a0222;
    public static final int rl_pay_scan = 0x7f0a0224;
    public static final int rl_pay_success = 0x7f0a0140;
    public static final int rl_pending_upload = 0x7f0a01f9;
    public static final int rl_phone = 0x7f0a014c;
    public static final int rl_profile = 0x7f0a0154;
    public static final int rl_qxh_splash = 0x7f0a01b7;
    public static final int rl_recharge = 0x7f0a0200;
    public static final int rl_refundable_info = 0x7f0a00b9;
    public static final int rl_repay_record = 0x7f0a019e;
    public static final int rl_repay_sys_note = 0x7f0a00d0;
    public static final int rl_reset = 0x7f0a0133;
    public static final int rl_root = 0x7f0a0186;
    public static final int rl_root_change_password = 0x7f0a00a9;
    public static final int rl_rp_cat_cartoon = 0x7f0a0094;
    public static final int rl_scan = 0x7f0a01fc;
    public static final int rl_take_phone_hint = 0x7f0a0265;
    public static final int rl_title = 0x7f0a00b7;
    public static final int rl_top = 0x7f0a0069;
    public static final int rl_usable_limit = 0x7f0a025a;
    public static final int rl_user = 0x7f0a01fb;
    public static final int rl_user_not_login = 0x7f0a01fa;
    public static final int rl_wait = 0x7f0a01f8;
    public static final int root = 0x7f0a0135;
    /**
     * search (0x0273) is a different number from search_button (0x004d) and search_bar (0x004b).
     * Its value lies inside the mn_ block, one below mn_share.
     */
    public static final int search = 0x7f0a0273;
    public static final int search_badge = 0x7f0a004c;
    public static final int search_bar = 0x7f0a004b;
    public static final int search_book_contents_failed = 0x7f0a0013;
    public static final int search_book_contents_succeeded = 0x7f0a0014;
    public static final int search_button = 0x7f0a004d;
    public static final int search_close_btn = 0x7f0a0052;
    public static final int search_edit_frame = 0x7f0a004e;
    public static final int search_go_btn = 0x7f0a0054;
    public static final int search_mag_icon = 0x7f0a004f;
    public static final int search_plate = 0x7f0a0050;
    public static final int search_src_text = 0x7f0a0051;
    public static final int search_voice_btn = 0x7f0a0055;
    public static final int select = 0x7f0a020e;
    public static final int shortcut = 0x7f0a0048;
    public static final int showCustom = 0x7f0a001a;
    public static final int showHome = 0x7f0a001b;
    public static final int showTitle = 0x7f0a001c;
    /**
     * sp_degree 0x00dc, tv_degree 0x00dd and tv_degree_tip 0x00de repeat the order of
     * sp_entrance_time, tv_entrance_time and tv_entrance_time_tip at 0x00df to 0x00e1. For school
     * the sp_ value also comes first: sp_school is 0x00d7, before tv_school 0x00d8 and
     * tv_school_tip 0x00d9.
     */
    public static final int sp_degree = 0x7f0a00dc;
    public static final int sp_entrance_time = 0x7f0a00df;
    public static final int sp_school = 0x7f0a00d7;
    /**
     * The four spb_interpolator_ values run 0x002e to 0x0031 in the same order as their names:
     * accelerate, acceleratedecelerate, decelerate and linear. The block ends where dialog
     * (0x0032) and dropdown (0x0033) begin.
     */
    public static final int spb_interpolator_accelerate = 0x7f0a002e;
    public static final int spb_interpolator_acceleratedecelerate = 0x7f0a002f;
    public static final int spb_interpolator_decelerate = 0x7f0a0030;
    public static final int spb_interpolator_linear = 0x7f0a0031;
    public static final int split_action_bar = 0x7f0a0038;
    /**
     * split_line 0x0171 and split_line1 0x0174 are three apart, with lv_card_type 0x0172 and
     * tv_card_group 0x0173 between them, so split_line1 is not split_line + 1.
     */
    public static final int split_line = 0x7f0a0171;
    public static final int split_line1 = 0x7f0a0174;
    public static final int submit_area = 0x7f0a0053;
    public static final int sv_coupon = 0x7f0a00b4;
    public static final int sv_merchant_single = 0x7f0a00fb;
    public static final int sv_pay_tutorial = 0x7f0a014a;
    public static final int tabMode = 0x7f0a0017;
    public static final int text = 0x7f0a0237;
    public static final int tip = 0x7f0a0132;
    /**
     * title (0x0045) and tv_title (0x005f) are separate numbers, as are line (0x0060) and line1
     * (0x01e0). A shorter name is neither a base nor an alias of the longer one.
     */
    public static final int title = 0x7f0a0045;
    public static final int title_line = 0x7f0a01de;
    public static final int top_action_bar = 0x7f0a003a;
    public static final int tv = 0x7f0a01ce;
    /**
     * tv_a is 0x01e3 and tv_b is 0x01e2, so by value the b name comes first. That is the reverse
     * of their spelling and of their places in this list.
     */
    public static final int tv_a = 0x7f0a01e3;
    public static final int tv_aa_code = 0x7f0a005a;
    public static final int tv_aa_code_tip = 0x7f0a0056;
    public static final int tv_aa_coupon_tip = 0x7f0a0058;
    public static final int tv_aa_detail = 0x7f0a0067;
    public static final int tv_aa_explain = 0x7f0a012e;
    public static final int tv_aa_order_info = 0x7f0a0057;
    public static final int tv_aa_qrcode_tip = 0x7f0a005c;
    public static final int tv_aa_related_orders_coupon_tip = 0x7f0a0239;
    public static final int tv_aa_related_orders_empty = 0x7f0a0072;
    public static final int tv_address = 0x7f0a0107;
    public static final int tv_agreement = 0x7f0a00eb;
    public static final int tv_all_merchant = 0x7f0a021b;
    public static final int tv_already_aa = 0x7f0a020b;
    public static final int tv_already_paid_amount = 0x7f0a0123;
    public static final int tv_already_paid_amount_tip = 0x7f0a011a;
    public static final int tv_amount = 0x7f0a007b;
    public static final int tv_amount_tip = 0x7f0a00ee;
    public static final int tv_api_repay_failed_reason = 0x7f0a017d;
    public static final int tv_api_repay_failed_title = 0x7f0a017c;
    public static final int tv_api_repay_result_unknown_info = 0x7f0a0191;
    public static final int tv_api_repay_success_title = 0x7f0a0199;
    public static final int tv_auto_refundable = 0x7f0a00bb;
    public static final int tv_available_amount = 0x7f0a019a;
    public static final int tv_available_merchant_count = 0x7f0a00bd;
    public static final int tv_b = 0x7f0a01e2;
    public static final int tv_bank_info = 0x7f0a0184;
    public static final int tv_bank_name = 0x7f0a008b;
    public static final int tv_barcode_result = 0x7f0a007e;
    public static final int tv_bill_amount = 0x7f0a01a1;
    public static final int tv_bill_amount_tip = 0x7f0a019f;
    public static final int tv_bill_day = 0x7f0a015a;
    public static final int tv_bill_duration = 0x7f0a01a0;
    public static final int tv_bind_card_info = 0x7f0a0170;
    public static final int tv_bind_card_title = 0x7f0a016f;
    public static final int tv_bonus = 0x7f0a01b5;
    public static final int tv_bound_card_content = 0x7f0a0093;
    public static final int tv_bound_card_title = 0x7f0a0092;
    public static final int tv_bound_order = 0x7f0a0062;
    public static final int tv_calculate_rp_hint = 0x7f0a009b;
    public static final int tv_camera_permission = 0x7f0a00a2;
    public static final int tv_cannot_receive_sms_code = 0x7f0a01c2;
    public static final int tv_card = 0x7f0a0169;
    public static final int tv_card_group = 0x7f0a0173;
    public static final int tv_card_no = 0x7f0a008d;
    public static final int tv_card_no_tip = 0x7f0a00e9;
    public static final int tv_card_tip = 0x7f0a0168;
    public static final int tv_card_type = 0x7f0a008c;
    public static final int tv_card_type_name = 0x7f0a022b;
    public static final int tv_cellphone = 0x7f0a0166;
    public static final int tv_cellphone_tip = 0x7f0a0165;
    public static final int tv_change_card = 0x7f0a0176;
    public static final int tv_coupon = 0x7f0a01b6;
    public static final int tv_coupon_count = 0x7f0a0253;
    public static final int tv_coupon_tip = 0x7f0a0103;
    public static final int tv_date = 0x7f0a00f2;
    public static final int tv_date_info = 0x7f0a0086;
    public static final int tv_date_tip = 0x7f0a00f1;
    public static final int tv_debt_amount = 0x7f0a01ef;
    public static final int tv_debt_amount_tip = 0x7f0a01ee;
    public static final int tv_deduction = 0x7f0a01eb;
    public static final int tv_degree = 0x7f0a00dd;
    public static final int tv_degree_tip = 0x7f0a00de;
    public static final int tv_desc = 0x7f0a0083;
    /**
     * tv_desc1 0x0178 and tv_desc2 0x017a are two apart, with v_divider_line1 0x0179 between them.
     * tv_desc_hint 0x0177 just precedes them, while tv_desc itself is 0x0083, far below.
     */
    public static final int tv_desc1 = 0x7f0a0178;
    public static final int tv_desc2 = 0x7f0a017a;
    public static final int tv_desc_hint = 0x7f0a0177;
    public static final int tv_desc_title = 0x7f0a00c6;
    public static final int tv_description = 0x7f0a01d2;
    public static final int tv_distance = 0x7f0a021d;
    public static final int tv_email = 0x7f0a0160;
    public static final int tv_email_amount = 0x7f0a0162;
    public static final int tv_email_tip = 0x7f0a0161;
    public static final int tv_empty = 0x7f0a0082;
    public static final int tv_entrance_time = 0x7f0a00e0;
    public static final int tv_entrance_time_tip = 0x7f0a00e1;
    public static final int tv_expire = 0x7f0a01d5;
    public static final int tv_find_password = 0x7f0a00f9;
    public static final int tv_friend = 0x7f0a022e;
    public static final int tv_head_tip = 0x7f0a009f;
    public static final int tv_hot_merchant = 0x7f0a021a;
    public static final int tv_info = 0x7f0a00ec;
    public static final int tv_input_education_info_tip = 0x7f0a00d6;
    public static final int tv_input_school_tip = 0x7f0a00b0;
    public static final int tv_interest = 0x7f0a00f3;
    public static final int tv_interest_tip = 0x7f0a01a2;
    public static final int tv_item_aa_get_title = 0x7f0a024c;
    public static final int tv_item_aa_title = 0x7f0a024f;
    public static final int tv_item_coupon_title = 0x7f0a0252;
    public static final int tv_item_message_title = 0x7f0a023e;
    public static final int tv_item_my_bills = 0x7f0a0246;
    public static final int tv_item_my_pay_records_title = 0x7f0a0243;
    public static final int tv_left = 0x7f0a0201;
    public static final int tv_left_coupon = 0x7f0a013e;
    public static final int tv_limit = 0x7f0a016d;
    public static final int tv_loading_coupon = 0x7f0a0139;
    public static final int tv_location = 0x7f0a00c4;
    public static final int tv_login_name_tip = 0x7f0a00e5;
    public static final int tv_major_tip = 0x7f0a00db;
    public static final int tv_merchant_address = 0x7f0a0136;
    public static final int tv_merchant_code = 0x7f0a021f;
    public static final int tv_merchant_code_tip = 0x7f0a01e9;
    public static final int tv_merchant_description = 0x7f0a0113;
    public static final int tv_merchant_discount = 0x7f0a010d;
    public static final int tv_merchant_name = 0x7f0a00c3;
    public static final int tv_merchant_nearby = 0x7f0a01ff;
    public static final int tv_merchant_service = 0x7f0a0111;
    public static final int tv_merchant_title_tip = 0x7f0a00bf;
    public static final int tv_message = 0x7f0a0226;
    public static final int tv_message_count = 0x7f0a0240;
    public static final int tv_minus = 0x7f0a0077;
    public static final int tv_mobile_recharge_new = 0x7f0a0203;
    public static final int tv_mobile_recharge_tip = 0x7f0a0142;
    public static final int tv_name = 0x7f0a006b;
    public static final int tv_name_tip = 0x7f0a00e7;
    public static final int tv_next_action_title = 0x7f0a0145;
    public static final int tv_no_bound_card_content = 0x7f0a0090;
    public static final int tv_no_bound_card_title = 0x7f0a008f;
    public static final int tv_no_coupon = 0x7f0a013c;
    public static final int tv_no_password_tip = 0x7f0a01ec;
    public static final int tv_no_wifi_tip = 0x7f0a0100;
    public static final int tv_not_login = 0x7f0a0261;
    public static final int tv_not_receive_code = 0x7f0a0197;
    public static final int tv_not_yet_aa = 0x7f0a020a;
    public static final int tv_notification = 0x7f0a010a;
    /**
     * Order-detail values and their _tip partners lie in two separate runs: tip names at 0x0119 to
     * 0x0121 and value names at 0x0122 to 0x012b. There is no fixed gap between partners.
     * tv_order_detail_pre_amount_tip 0x011c and tv_order_detail_pre_amount 0x0126 differ by 10,
     * while the coupon pair, 0x011e and 0x0127, differs by 9.
     */
    public static final int tv_order_detail_coupon = 0x7f0a0127;
    public static final int tv_order_detail_coupon_tip = 0x7f0a011e;
    public static final int tv_order_detail_deduction = 0x7f0a0128;
    public static final int tv_order_detail_deduction_tip = 0x7f0a011d;
    public static final int tv_order_detail_merchant_address = 0x7f0a0118;
    public static final int tv_order_detail_merchant_name = 0x7f0a0116;
    public static final int tv_order_detail_name_tip = 0x7f0a0119;
    public static final int tv_order_detail_no = 0x7f0a012a;
    public static final int tv_order_detail_no_tip = 0x7f0a0120;
    public static final int tv_order_detail_pre_amount = 0x7f0a0126;
    public static final int tv_order_detail_pre_amount_tip = 0x7f0a011c;
    public static final int tv_order_detail_status = 0x7f0a012b;
    public static final int tv_order_detail_status_tip = 0x7f0a0121;
    public static final int tv_order_detail_time = 0x7f0a0129;
    public static final int tv_order_detail_time_tip = 0x7f0a011f;
    public static final int tv_order_item_name = 0x7f0a0122;
    public static final int tv_org = 0x7f0a0156;
    public static final int tv_org_desc = 0x7f0a0155;
    public static final int tv_paid_amount = 0x7f0a012c;
    public static final int tv_password = 0x7f0a0256;
    public static final int tv_password_tip = 0x7f0a00f7;
    public static final int tv_pay_no = 0x7f0a0223;
    public static final int tv_pay_record_child_amount = 0x7f0a0209;
    public static final int tv_pay_record_child_item_name = 0x7f0a0228;
    public static final int tv_pay_record_child_time = 0x7f0a0208;
    public static final int tv_pay_record_merchant_name = 0x7f0a0207;
    public static final int tv_pay_scan = 0x7f0a0225;
    public static final int tv_phone = 0x7f0a0125;
    public static final int tv_phone_format_error = 0x7f0a018a;
    public static final int tv_phone_tip = 0x7f0a00e4;
    public static final int tv_pic_tip = 0x7f0a00a3;
    public static final int tv_plus = 0x7f0a0079;
    public static final int tv_question = 0x7f0a0088;
    public static final int tv_question_hint = 0x7f0a0180;
    public static final int tv_ratio = 0x7f0a00f0;
    public static final int tv_ratio_tip = 0x7f0a00ef;
    public static final int tv_real_amount = 0x7f0a0151;
    public static final int tv_recharge_amount = 0x7f0a0124;
    public static final int tv_recharge_amount_tip = 0x7f0a011b;
    public static final int tv_refundable_any_time = 0x7f0a00ba;
    public static final int tv_register = 0x7f0a0262;
    public static final int tv_register_tip = 0x7f0a00e2;
    public static final int tv_repay = 0x7f0a01f0;
    /**
     * tv_repay_amount (0x0192) and tv_repay_amount_1 (0x0258) are unrelated in value. The _1 form
     * is 198 higher and sits between tv_repay_tip 0x0257 and tv_repay_anytime 0x0259.
     */
    public static final int tv_repay_amount = 0x7f0a0192;
    public static final int tv_repay_amount_1 = 0x7f0a0258;
    public static final int tv_repay_anytime = 0x7f0a0259;
    public static final int tv_repay_card = 0x7f0a019b;
    public static final int tv_repay_day = 0x7f0a015b;
    public static final int tv_repay_failed_info = 0x7f0a017f;
    public static final int tv_repay_info = 0x7f0a0249;
    public static final int tv_repay_sms = 0x7f0a0193;
    public static final int tv_repay_sys_note = 0x7f0a00d2;
    public static final int tv_repay_tip = 0x7f0a0257;
    public static final int tv_right_coupon = 0x7f0a013f;
    public static final int tv_rp_amount = 0x7f0a0099;
    public static final int tv_rp_desc = 0x7f0a009c;
    public static final int tv_rp_next_tip = 0x7f0a009d;
    public static final int tv_rule = 0x7f0a0217;
    public static final int tv_school = 0x7f0a00d8;
    public static final int tv_school_tip = 0x7f0a00d9;
    public static final int tv_service_phone = 0x7f0a0149;
    public static final int tv_set_password_tip = 0x7f0a01b3;
    public static final int tv_short_rule_desc = 0x7f0a01d3;
    public static final int tv_sms = 0x7f0a022f;
    public static final int tv_sms_tip = 0x7f0a01aa;
    /**
     * tv_sms_tip1 0x01c0 and tv_sms_tip2 0x01c1 follow tv_step_3 directly, while tv_sms_tip
     * without a digit is 0x01aa. Here the numbered forms are consecutive, unlike the
     * iv_img_forward pair.
     */
    public static final int tv_sms_tip1 = 0x7f0a01c0;
    public static final int tv_sms_tip2 = 0x7f0a01c1;
    public static final int tv_star = 0x7f0a01c3;
    public static final int tv_state = 0x7f0a022a;
    public static final int tv_status = 0x7f0a01a8;
    public static final int tv_status_tip = 0x7f0a01a7;
    /**
     * tv_step at 0x01bc heads tv_step_1 to tv_step_3 at 0x01bd to 0x01bf, so tv_step + n gives
     * step n for n from 1 to 3. ll_step_1 to ll_step_3 sit exactly 0x117 (279) lower. That fixed
     * offset holds only because both runs are contiguous and equally long.
     */
    public static final int tv_step = 0x7f0a01bc;
    public static final int tv_step_1 = 0x7f0a01bd;
    public static final int tv_step_2 = 0x7f0a01be;
    public static final int tv_step_3 = 0x7f0a01bf;
    public static final int tv_time = 0x7f0a0084;
    public static final int tv_time_tip = 0x7f0a01a6;
    public static final int tv_tip = 0x7f0a0063;
    public static final int tv_tip_2 = 0x7f0a007a;
    public static final int tv_title = 0x7f0a005f;
    public static final int tv_total = 0x7f0a01f2;
    public static final int tv_total_tip = 0x7f0a01f1;
    public static final int tv_total_unit = 0x7f0a01f3;
    public static final int tv_type = 0x7f0a014f;
    /**
     * tv_unsettle_tip 0x01a3, tv_unsettled_duration 0x01a4 and tv_unsettle 0x01a5 are consecutive
     * but in a different order from their names. tv_time_tip, tv_status_tip and tv_status continue
     * the run at 0x01a6 to 0x01a8.
     */
    public static final int tv_unsettle = 0x7f0a01a5;
    public static final int tv_unsettle_tip = 0x7f0a01a3;
    public static final int tv_unsettled_duration = 0x7f0a01a4;
    public static final int tv_usable = 0x7f0a0158;
    public static final int tv_usable_amount_tip = 0x7f0a0157;
    public static final int tv_usable_time = 0x7f0a0216;
    public static final int tv_verify_question_hint = 0x7f0a01c4;
    public static final int tv_what_aa_title = 0x7f0a007c;
    public static final int tv_worried = 0x7f0a00a5;
    public static final int tv_wx = 0x7f0a022d;
    public static final int tv_you_can = 0x7f0a017e;
    public static final int up = 0x7f0a003b;
    public static final int useLogo = 0x7f0a001d;
    public static final int user_common_list = 0x7f0a023b;
    /**
     * v_divide_line (0x0059) and v_divider_line (0x0091) differ by one letter in name and by 56 in
     * value. v_divider_line1 is 0x0179, so neither shorter name relates numerically to the
     * numbered one.
     */
    public static final int v_divide_line = 0x7f0a0059;
    public static final int v_divider_line = 0x7f0a0091;
    public static final int v_divider_line1 = 0x7f0a0179;
    public static final int vertical_divider = 0x7f0a01db;
    public static final int viewfinder_view = 0x7f0a0075;
    public static final int visible = 0x7f0a0020;
    public static final int vp_banner = 0x7f0a0220;
    public static final int web = 0x7f0a01d1;
    public static final int withText = 0x7f0a002b;
    public static final int wv_content = 0x7f0a007d;
    /**
     * wx_friend 0x01f4 and wx_timeline 0x01f5 are adjacent, and tv_wx 0x022d and tv_friend 0x022e
     * form a second adjacent pair elsewhere. The two pairs share words but not values, so each
     * input must be compared against the exact constant it names.
     */
    public static final int wx_friend = 0x7f0a01f4;
    public static final int wx_timeline = 0x7f0a01f5;
}
