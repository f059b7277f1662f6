package cn.bralenor.pizza;

public final class R {
    public static final class anim {
        public static final int slide_in_from_bottom = 0x7f040000;
        public static final int slide_in_from_top = 0x7f040001;
        public static final int slide_out_to_bottom = 0x7f040002;
        public static final int slide_out_to_top = 0x7f040003;
    }
    public static final class array {
        public static final int order_status_list = 0x7f0b0000;
    }
    public static final class attr {
        public static final int ptrAdapterViewBackground = 0x7f010010;
        public static final int ptrAnimationStyle = 0x7f01000c;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrDrawableBottom = 0x7f010012;
        public static final int ptrDrawableEnd = 0x7f010008;
        public static final int ptrDrawableStart = 0x7f010007;
        public static final int ptrDrawableTop = 0x7f010011;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrHeaderTextAppearance = 0x7f01000a;
        public static final int ptrListViewExtrasEnabled = 0x7f01000e;
        public static final int ptrOverScroll = 0x7f010009;
        public static final int ptrRefreshableViewBackground = 0x7f010000;
        public static final int ptrRotateDrawableWhilePulling = 0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01000d;
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int ptrSubHeaderTextAppearance = 0x7f01000b;
    }
    public static final class color {
        public static final int bg_edit = 0x7f0a0005;
        public static final int bg_fooddetail_gray = 0x7f0a000b;
        public static final int bg_gray = 0x7f0a0006;
        public static final int black = 0x7f0a0009;
        public static final int comments_color_selector = 0x7f0a0011;
        public static final int divider = 0x7f0a0004;
        public static final int finish_rate_color = 0x7f0a000e;
        public static final int line_bg_blue = 0x7f0a000c;
        public static final int line_fenge_color = 0x7f0a000d;
        public static final int line_gap_color = 0x7f0a0010;
        public static final int mess_for_address = 0x7f0a0008;
        public static final int qqlistview_group_background_color = 0x7f0a000f;
        public static final int remark_txt_color = 0x7f0a0007;
        public static final int text_black = 0x7f0a0001;
        public static final int text_gray = 0x7f0a0002;
        public static final int text_red = 0x7f0a0003;
        public static final int textview_homemenu_selector = 0x7f0a0012;
        public static final int theme = 0x7f0a0000;
        public static final int white = 0x7f0a000a;
    }
    public static final class dimen {
        public static final int action_bar_height = 0x7f090007;
        public static final int activity_horizontal_margin = 0x7f09000c;
        public static final int activity_vertical_margin = 0x7f09000d;
        public static final int count_text_size = 0x7f09000b;
        public static final int header_footer_left_right_padding = 0x7f090003;
        public static final int header_footer_top_bottom_padding = 0x7f090004;
        public static final int indicator_corner_radius = 0x7f090001;
        public static final int indicator_internal_padding = 0x7f090002;
        public static final int indicator_right_padding = 0x7f090000;
        public static final int line_fenge_height = 0x7f09000e;
        public static final int main_padding = 0x7f090008;
        public static final int menu_main_height = 0x7f090005;
        public static final int menu_main_padding_top = 0x7f090006;
        public static final int view_margin_five = 0x7f090009;
        public static final int view_margin_ten = 0x7f09000a;
    }
    public static final class drawable {
        public static final int action_back = 0x7f020000;
        public static final int action_back_normal = 0x7f020001;
        public static final int action_back_pressed = 0x7f020002;
        public static final int action_edit = 0x7f020003;
        public static final int action_edit_normal = 0x7f020004;
        public static final int action_edit_pressed = 0x7f020005;
        public static final int action_refresh = 0x7f020006;
        public static final int action_refresh_normal = 0x7f020007;
        public static final int action_refresh_pressed = 0x7f020008;
        public static final int action_share_normal = 0x7f020009;
        public static final int action_share_pressed = 0x7f02000a;
        public static final int arrow = 0x7f02000b;
        public static final int bg_count = 0x7f02000c;
        public static final int bg_map_pop = 0x7f02000d;
        public static final int bg_red = 0x7f02000e;
        public static final int bg_theme = 0x7f02000f;
        public static final int bg_white = 0x7f020010;
        public static final int btn_add = 0x7f020011;
        public static final int btn_add_cart_normal = 0x7f020012;
        public static final int btn_add_cart_pressed = 0x7f020013;
        public static final int btn_add_normal = 0x7f020014;
        public static final int btn_add_pressed = 0x7f020015;
        public static final int btn_add_to_cart = 0x7f020016;
        public static final int btn_bg = 0x7f020017;
        public static final int btn_bg_selector = 0x7f020018;
        public static final int btn_delete = 0x7f020019;
        public static final int btn_delete_normal = 0x7f02001a;
        public static final int btn_delete_pressed = 0x7f02001b;
        public static final int btn_location = 0x7f02001c;
        public static final int btn_location_normal = 0x7f02001d;
        public static final int btn_location_pressed = 0x7f02001e;
        public static final int btn_minus = 0x7f02001f;
        public static final int btn_minus_normal = 0x7f020020;
        public static final int btn_minus_pressed = 0x7f020021;
        public static final int btn_search = 0x7f020022;
        public static final int btn_search_normal = 0x7f020023;
        public static final int btn_search_pressed = 0x7f020024;
        public static final int btn_store_list = 0x7f020025;
        public static final int btn_store_list_normal = 0x7f020026;
        public static final int btn_store_list_pressed = 0x7f020027;
        public static final int btn_store_map = 0x7f020028;
        public static final int btn_store_map_normal = 0x7f020029;
        public static final int btn_store_map_pressed = 0x7f02002a;
        public static final int cb_checked = 0x7f02002b;
        public static final int cb_store_checked = 0x7f02002c;
        public static final int cb_store_uncheck = 0x7f02002d;
        public static final int cb_uncheck = 0x7f02002e;
        public static final int check_box = 0x7f02002f;
        public static final int check_store = 0x7f020030;
        public static final int common_sub_tab_bg_selector = 0x7f020031;
        public static final int common_tab_bg = 0x7f020032;
        public static final int common_tab_bg_select = 0x7f020033;
        public static final int comtent_bg = 0x7f020034;
        public static final int default_image = 0x7f020035;
        public static final int default_pager = 0x7f020036;
        public static final int default_promotions = 0x7f020037;
        public static final int default_ptr_flip = 0x7f020038;
        public static final int default_ptr_rotate = 0x7f020039;
        public static final int default_store = 0x7f02003a;
        public static final int default_topping = 0x7f02003b;
        public static final int dialog_bg = 0x7f02003c;
        public static final int edit_bg = 0x7f02003d;
        public static final int food_detail_default = 0x7f02003e;
        public static final int go_pay_btn_bg = 0x7f02003f;
        public static final int go_pay_btn_normal = 0x7f020040;
        public static final int go_pay_btn_press = 0x7f020041;
        public static final int ic_delete = 0x7f020042;
        public static final int ic_dominos = 0x7f020043;
        public static final int ic_ecoupon_list = 0x7f020044;
        public static final int ic_ecoupon_list_normal = 0x7f020045;
        public static final int ic_ecoupon_list_pressed = 0x7f020046;
        public static final int ic_fast_login = 0x7f020047;
        public static final int ic_fast_login_normal = 0x7f020048;
        public static final int ic_fast_login_pressed = 0x7f020049;
        public static final int ic_fast_order = 0x7f02004a;
        public static final int ic_fast_order_normal = 0x7f02004b;
        public static final int ic_fast_order_pressed = 0x7f02004c;
        public static final int ic_launcher = 0x7f02004d;
        public static final int ic_login_pwd = 0x7f02004e;
        public static final int ic_login_username = 0x7f02004f;
        public static final int ic_logo_main = 0x7f020050;
        public static final int ic_man_checked = 0x7f020051;
        public static final int ic_man_uncheck = 0x7f020052;
        public static final int ic_marker = 0x7f020053;
        public static final int ic_order_current = 0x7f020054;
        public static final int ic_order_current_normal = 0x7f020055;
        public static final int ic_order_current_pressed = 0x7f020056;
        public static final int ic_order_empty = 0x7f020057;
        public static final int ic_phone = 0x7f020058;
        public static final int ic_phone_normal = 0x7f020059;
        public static final int ic_phone_pressed = 0x7f02005a;
        public static final int ic_pizza_12_normal = 0x7f02005b;
        public static final int ic_pizza_12_selected = 0x7f02005c;
        public static final int ic_pizza_9_normal = 0x7f02005d;
        public static final int ic_pizza_9_selected = 0x7f02005e;
        public static final int ic_pizza_size12 = 0x7f02005f;
        public static final int ic_pizza_size9 = 0x7f020060;
        public static final int ic_promotions = 0x7f020061;
        public static final int ic_radio_checked = 0x7f020062;
        public static final int ic_register_mail = 0x7f020063;
        public static final int ic_register_phone = 0x7f020064;
        public static final int ic_setting_into = 0x7f020065;
        public static final int ic_setting_into_selected = 0x7f020066;
        public static final int ic_spinner = 0x7f020067;
        public static final int ic_store_list = 0x7f020068;
        public static final int ic_store_list_normal = 0x7f020069;
        public static final int ic_store_list_pressed = 0x7f02006a;
        public static final int ic_user_sex = 0x7f02006b;
        public static final int ic_woman_checked = 0x7f02006c;
        public static final int ic_woman_uncheck = 0x7f02006d;
        public static final int indicator_arrow = 0x7f02006e;
        public static final int indicator_bg_bottom = 0x7f02006f;
        public static final int indicator_bg_top = 0x7f020070;
        public static final int ios7_switch_off1_bg = 0x7f020071;
        public static final int ios7_switch_off2_bg = 0x7f020072;
        public static final int ios7_switch_on_bg = 0x7f020073;
        public static final int ios7_switch_thumb = 0x7f020074;
        public static final int loading_bg = 0x7f020075;
        public static final int login_forgot_pwd = 0x7f020076;
        public static final int main_action_bg = 0x7f020077;
        public static final int main_bg = 0x7f020078;
        public static final int menu_drink = 0x7f020079;
        public static final int menu_drink_normal = 0x7f02007a;
        public static final int menu_drink_selected = 0x7f02007b;
        public static final int menu_item_bg_normal = 0x7f02007c;
        public static final int menu_item_bg_selected = 0x7f02007d;
        public static final int menu_item_clean_bg = 0x7f02007e;
        public static final int menu_item_shadow_bg = 0x7f02007f;
        public static final int menu_package = 0x7f020080;
        public static final int menu_package_normal = 0x7f020081;
        public static final int menu_package_selected = 0x7f020082;
        public static final int menu_pizza = 0x7f020083;
        public static final int menu_pizza_normal = 0x7f020084;
        public static final int menu_pizza_selected = 0x7f020085;
        public static final int menu_snack = 0x7f020086;
        public static final int menu_snack_normal = 0x7f020087;
        public static final int menu_snack_selected = 0x7f020088;
        public static final int menu_staple = 0x7f020089;
        public static final int menu_staple_normal = 0x7f02008a;
        public static final int menu_staple_selected = 0x7f02008b;
        public static final int order_history_track = 0x7f02008c;
        public static final int order_progress_blue = 0x7f02008d;
        public static final int order_progress_frame = 0x7f02008e;
        public static final int order_progress_red = 0x7f02008f;
        public static final int pizza_sauce_item_bg = 0x7f020090;
        public static final int pizza_size_bg_normal = 0x7f020091;
        public static final int pizza_size_bg_selected = 0x7f020092;
        public static final int place_switch_bg = 0x7f020093;
        public static final int place_switch_thumb = 0x7f020094;
        public static final int point_pager_normal = 0x7f020095;
        public static final int point_pager_selected = 0x7f020096;
        public static final int radio_bg = 0x7f020097;
        public static final int radio_man = 0x7f020098;
        public static final int radio_store_bg = 0x7f020099;
        public static final int radio_woman = 0x7f02009a;
        public static final int register_radio_bg_checked = 0x7f02009b;
        public static final int register_radio_bg_uncheck = 0x7f02009c;
        public static final int remark_item_bg_normal = 0x7f02009d;
        public static final int remark_item_bg_selected = 0x7f02009e;
        public static final int rtn_bg = 0x7f02009f;
        public static final int rtn_is_checked = 0x7f0200a0;
        public static final int rtn_not_checked = 0x7f0200a1;
        public static final int sauce_default = 0x7f0200a2;
        public static final int selected = 0x7f0200a3;
        public static final int startapp = 0x7f0200a4;
        public static final int store_tab_bg_uncheck = 0x7f0200a5;
        public static final int tab_home = 0x7f0200a6;
        public static final int tab_home_normal = 0x7f0200a7;
        public static final int tab_home_selected = 0x7f0200a8;
        public static final int tab_me = 0x7f0200a9;
        public static final int tab_me_normal = 0x7f0200aa;
        public static final int tab_me_selected = 0x7f0200ab;
        public static final int tab_menu = 0x7f0200ac;
        public static final int tab_menu_normal = 0x7f0200ad;
        public static final int tab_menu_selected = 0x7f0200ae;
        public static final int tab_order = 0x7f0200af;
        public static final int tab_order_normal = 0x7f0200b0;
        public static final int tab_order_selected = 0x7f0200b1;
        public static final int tab_promotions = 0x7f0200b2;
        public static final int tab_promotions_normal = 0x7f0200b3;
        public static final int tab_promotions_selected = 0x7f0200b4;
        public static final int text_main_menu = 0x7f0200b5;
        public static final int text_menu_selector = 0x7f0200b6;
        public static final int text_red_selector = 0x7f0200b7;
        public static final int text_theme_black_selector = 0x7f0200b8;
        public static final int text_theme_red_selector = 0x7f0200b9;
        public static final int text_theme_selector = 0x7f0200ba;
        public static final int text_white_red_selector = 0x7f0200bb;
        public static final int text_white_selector = 0x7f0200bc;
        public static final int unselected = 0x7f0200bd;
    }
    public static final class id {
        public static final int OneKeyOrder = 0x7f0800b4;
        public static final int aboutBtn = 0x7f080089;
        public static final int accountFrame = 0x7f080076;
        public static final int activity_title = 0x7f0800d4;
        public static final int addBtn = 0x7f08006d;
        public static final int addFrame = 0x7f0800a5;
        public static final int addToCart = 0x7f08008d;
        public static final int addToCartBtn = 0x7f080070;
        public static final int addToCartView = 0x7f08004a;
        public static final int addressText = 0x7f08001a;
        public static final int agreementBtn = 0x7f08005d;
        public static final int agreementCheckBox = 0x7f08005c;
        public static final int both = 0x7f080003;
        public static final int bottom_tv = 0x7f08000e;
        public static final int callText = 0x7f08002c;
        public static final int cancelBtn = 0x7f080060;
        public static final int cartCountText = 0x7f080049;
        public static final int cash_on_delivery = 0x7f080022;
        public static final int categoryText = 0x7f0800c9;
        public static final int changePwd = 0x7f08009f;
        public static final int checkIcon = 0x7f0800bd;
        public static final int choosedHowFrame = 0x7f080092;
        public static final int cnText = 0x7f080043;
        public static final int comboFrame = 0x7f0800ab;
        public static final int community_name_edt = 0x7f08000f;
        public static final int confirmPwdEdit = 0x7f08005b;
        public static final int content = 0x7f080016;
        public static final int contentFrame = 0x7f080028;
        public static final int contentText = 0x7f080056;
        public static final int countAddBtn = 0x7f08008c;
        public static final int countMinusBtn = 0x7f08008b;
        public static final int countText = 0x7f08006c;
        public static final int couponBtn = 0x7f0800c0;
        public static final int couponText = 0x7f080029;
        public static final int couponsBtn = 0x7f0800b0;
        public static final int crustFrame = 0x7f080031;
        public static final int datePicker = 0x7f08006e;
        public static final int defaultIcon = 0x7f0800b9;
        public static final int deleteBtn = 0x7f0800bc;
        public static final int deleteIcon = 0x7f0800b8;
        public static final int detailText = 0x7f080050;
        public static final int detail_address_edt = 0x7f080011;
        public static final int disabled = 0x7f080000;
        public static final int distanceText = 0x7f0800cd;
        public static final int diyFrame = 0x7f080054;
        public static final int dscText = 0x7f0800a3;
        public static final int e_payment = 0x7f080025;
        public static final int e_payment_title = 0x7f080024;
        public static final int ecouponFrame = 0x7f080075;
        public static final int ecouponsBtn = 0x7f0800af;
        public static final int editBg = 0x7f0800ca;
        public static final int editText = 0x7f0800cb;
        public static final int editText0 = 0x7f08002d;
        public static final int editText1 = 0x7f08002e;
        public static final int editText2 = 0x7f08002f;
        public static final int emptyView = 0x7f080071;
        public static final int enText = 0x7f080044;
        public static final int fastFrame = 0x7f080072;
        public static final int femaleRadio = 0x7f080059;
        public static final int finalPriceText = 0x7f0800c4;
        public static final int fl_inner = 0x7f0800d8;
        public static final int flip = 0x7f080008;
        public static final int foodNameText = 0x7f0800bf;
        public static final int footerBtn = 0x7f0800ae;
        public static final int forgotPwdBtn = 0x7f080046;
        public static final int frame = 0x7f080047;
        public static final int gifView = 0x7f08004b;
        public static final int goPayBtn = 0x7f0800b1;
        public static final int go_pay_btn = 0x7f080053;
        public static final int gridview = 0x7f080009;
        public static final int howRadioGroup = 0x7f08008e;
        public static final int howText = 0x7f080019;
        public static final int iWantPickBtn = 0x7f080067;
        public static final int imageFrame = 0x7f0800a0;
        public static final int imageLeftBtn = 0x7f0800d3;
        public static final int imageRightBtn = 0x7f0800d5;
        public static final int imageSecondRightBtn = 0x7f0800d6;
        public static final int imageView = 0x7f080037;
        public static final int innerPriceFrame = 0x7f0800c1;
        public static final int intoIcon = 0x7f080093;
        public static final int intoMenuBtn = 0x7f080057;
        public static final int invoiceText = 0x7f08001f;
        public static final int item1 = 0x7f0800a7;
        public static final int item2 = 0x7f0800a8;
        public static final int item3 = 0x7f0800a9;
        public static final int item4 = 0x7f0800aa;
        public static final int itemContent = 0x7f0800bb;
        public static final int itemNameText = 0x7f0800be;
        public static final int languageBtn = 0x7f080086;
        public static final int leftView = 0x7f0800ac;
        public static final int listView = 0x7f080027;
        public static final int ll_container = 0x7f080017;
        public static final int ll_remark_content = 0x7f080021;
        public static final int ll_sauce_container = 0x7f080038;
        public static final int loading = 0x7f0800cf;
        public static final int location_button = 0x7f080010;
        public static final int loginBtn = 0x7f080045;
        public static final int logoutBtn = 0x7f08008a;
        public static final int mailEdit = 0x7f08003a;
        public static final int mailText = 0x7f080068;
        public static final int maleRadio = 0x7f080058;
        public static final int manualOnly = 0x7f080004;
        public static final int mapFrame = 0x7f080061;
        public static final int mapHeader = 0x7f080063;
        public static final int mapView = 0x7f080062;
        public static final int meFrame = 0x7f080085;
        public static final int menuList = 0x7f080084;
        public static final int menu_main = 0x7f080048;
        public static final int minusBtn = 0x7f08006b;
        public static final int myAddressBtn = 0x7f08009d;
        public static final int myOrderBtn = 0x7f08009c;
        public static final int nameEdit = 0x7f08001c;
        public static final int nameEditLayout = 0x7f08001b;
        public static final int nameText = 0x7f080064;
        public static final int name_edt = 0x7f080012;
        public static final int newPriceText = 0x7f0800c3;
        public static final int nextBtn = 0x7f08003b;
        public static final int notifySwitch = 0x7f080087;
        public static final int nowRadio = 0x7f080095;
        public static final int numText = 0x7f08004d;
        public static final int oldPriceText = 0x7f0800c2;
        public static final int openTimeText = 0x7f080065;
        public static final int openingTimeText = 0x7f0800cc;
        public static final int orderFrame = 0x7f080073;
        public static final int orderNumText = 0x7f0800c6;
        public static final int orderTimeText = 0x7f080066;
        public static final int pagerIndex = 0x7f08003d;
        public static final int pay_status = 0x7f080052;
        public static final int pay_status_parent = 0x7f080051;
        public static final int pay_status_text = 0x7f0800c7;
        public static final int pay_status_title = 0x7f0800c5;
        public static final int personalInfo = 0x7f08009e;
        public static final int phoneEdit = 0x7f08001e;
        public static final int phoneEditLayout = 0x7f08001d;
        public static final int phoneText = 0x7f080069;
        public static final int phone_edt = 0x7f080013;
        public static final int pickRadio = 0x7f080090;
        public static final int pizzaFrame = 0x7f080032;
        public static final int pizzaSizeText = 0x7f080097;
        public static final int placeSwitch = 0x7f080078;
        public static final int preferentialPriceText = 0x7f080099;
        public static final int priceFrame = 0x7f0800ce;
        public static final int priceText = 0x7f0800a1;
        public static final int progressBar = 0x7f0800c8;
        public static final int pullDownFromTop = 0x7f080005;
        public static final int pullFromEnd = 0x7f080002;
        public static final int pullFromStart = 0x7f080001;
        public static final int pullUpFromBottom = 0x7f080006;
        public static final int pull_to_refresh_image = 0x7f0800d9;
        public static final int pull_to_refresh_progress = 0x7f0800da;
        public static final int pull_to_refresh_sub_text = 0x7f0800dc;
        public static final int pull_to_refresh_text = 0x7f0800db;
        public static final int pwdEdit = 0x7f08005a;
        public static final int radio0 = 0x7f08003f;
        public static final int radio1 = 0x7f080040;
        public static final int radio2 = 0x7f080041;
        public static final int radio3 = 0x7f0800d0;
        public static final int radio4 = 0x7f0800d1;
        public static final int radio5 = 0x7f0800d2;
        public static final int radioGroup = 0x7f08003e;
        public static final int radioGroup1 = 0x7f0800b5;
        public static final int registerTextBtn = 0x7f08005e;
        public static final int resendVerificationBtn = 0x7f080036;
        public static final int reservationRadio = 0x7f080096;
        public static final int rightView = 0x7f0800ad;
        public static final int rotate = 0x7f080007;
        public static final int sauceFrame = 0x7f080039;
        public static final int save_addressbutton = 0x7f080014;
        public static final int scrollView = 0x7f0800ba;
        public static final int scrollview = 0x7f08000b;
        public static final int searchEdit = 0x7f08005f;
        public static final int sendRadio = 0x7f08008f;
        public static final int set_save_default_address_button = 0x7f080015;
        public static final int sexText = 0x7f08006a;
        public static final int showListBtn = 0x7f080020;
        public static final int sizeFrame = 0x7f080030;
        public static final int sizeText = 0x7f0800a2;
        public static final int space_line = 0x7f080023;
        public static final int spinner = 0x7f0800b6;
        public static final int start_app = 0x7f0800dd;
        public static final int statusText = 0x7f08004c;
        public static final int storeFrame = 0x7f080074;
        public static final int submitBtn = 0x7f080026;
        public static final int subtotalPriceText = 0x7f080098;
        public static final int supportBtn = 0x7f080088;
        public static final int tab1CountText = 0x7f08007f;
        public static final int tab2CountText = 0x7f080080;
        public static final int tab3CountText = 0x7f080081;
        public static final int tab4CountText = 0x7f080082;
        public static final int tab5CountText = 0x7f080083;
        public static final int test_tv = 0x7f08000d;
        public static final int textRightBtn = 0x7f0800d7;
        public static final int timePicker = 0x7f08006f;
        public static final int timeText = 0x7f08004e;
        public static final int tipText = 0x7f080034;
        public static final int titleEdit = 0x7f080042;
        public static final int titleText = 0x7f080055;
        public static final int topTab = 0x7f080079;
        public static final int topTab1 = 0x7f08007a;
        public static final int topTab2 = 0x7f08007b;
        public static final int topTab3 = 0x7f08007c;
        public static final int topTab4 = 0x7f08007d;
        public static final int topTab5 = 0x7f08007e;
        public static final int topTotalPriceText = 0x7f0800b3;
        public static final int toppingFrame = 0x7f0800a4;
        public static final int toppingsFrame = 0x7f0800b2;
        public static final int totalPriceText = 0x7f08009a;
        public static final int totalText = 0x7f08002b;
        public static final int transportPriceText = 0x7f08002a;
        public static final int tv_remarkItem_name = 0x7f0800a6;
        public static final int typeBtn = 0x7f0800b7;
        public static final int unchooseHowFrame = 0x7f080091;
        public static final int unpaid_order = 0x7f08009b;
        public static final int updateTimeText = 0x7f08004f;
        public static final int userNameText = 0x7f080077;
        public static final int verificationEdit = 0x7f080035;
        public static final int verifyBtn = 0x7f080033;
        public static final int versionText = 0x7f08000c;
        public static final int viewPager = 0x7f08003c;
        public static final int webview = 0x7f08000a;
        public static final int whenRadioGroup = 0x7f080094;
        public static final int whenText = 0x7f080018;
    }
    public static final class layout {
        public static final int activity_about = 0x7f030000;
        public static final int activity_address_add = 0x7f030001;
        public static final int activity_agreement = 0x7f030002;
        public static final int activity_cart = 0x7f030003;
        public static final int activity_cart_coupons = 0x7f030004;
        public static final int activity_cart_detail = 0x7f030005;
        public static final int activity_change_pwd = 0x7f030006;
        public static final int activity_choose_pizza = 0x7f030007;
        public static final int activity_ecoupon = 0x7f030008;
        public static final int activity_find_pwd = 0x7f030009;
        public static final int activity_food_detail = 0x7f03000a;
        public static final int activity_forgot_pwd = 0x7f03000b;
        public static final int activity_guide = 0x7f03000c;
        public static final int activity_invoice = 0x7f03000d;
        public static final int activity_language = 0x7f03000e;
        public static final int activity_list = 0x7f03000f;
        public static final int activity_login = 0x7f030010;
        public static final int activity_main = 0x7f030011;
        public static final int activity_order_detail = 0x7f030012;
        public static final int activity_package_detail = 0x7f030013;
        public static final int activity_pizza_detail = 0x7f030014;
        public static final int activity_promotions_detail = 0x7f030015;
        public static final int activity_pull_refresh_list = 0x7f030016;
        public static final int activity_register = 0x7f030017;
        public static final int activity_reset_pwd = 0x7f030018;
        public static final int activity_search = 0x7f030019;
        public static final int activity_store = 0x7f03001a;
        public static final int activity_store_detail = 0x7f03001b;
        public static final int activity_support = 0x7f03001c;
        public static final int activity_user_detail = 0x7f03001d;
        public static final int activity_user_detail_edit = 0x7f03001e;
        public static final int dialog_change_count = 0x7f03001f;
        public static final int dialog_date_picker = 0x7f030020;
        public static final int dialog_other_food = 0x7f030021;
        public static final int fragment_cart = 0x7f030022;
        public static final int fragment_main = 0x7f030023;
        public static final int fragment_menu = 0x7f030024;
        public static final int fragment_promotions = 0x7f030025;
        public static final int fragment_setting = 0x7f030026;
        public static final int frame_menu_bottom_bar = 0x7f030027;
        public static final int frame_order_setting = 0x7f030028;
        public static final int frame_pizza_size = 0x7f030029;
        public static final int frame_price = 0x7f03002a;
        public static final int frame_setting_me = 0x7f03002b;
        public static final int grid_item_crust = 0x7f03002c;
        public static final int grid_item_pizza = 0x7f03002d;
        public static final int grid_item_sauce = 0x7f03002e;
        public static final int grid_item_size = 0x7f03002f;
        public static final int grid_item_topping = 0x7f030030;
        public static final int layout_remark_item = 0x7f030031;
        public static final int linear_item_crusts = 0x7f030032;
        public static final int linear_item_order = 0x7f030033;
        public static final int linear_item_order_combo = 0x7f030034;
        public static final int linear_item_sauces = 0x7f030035;
        public static final int linear_item_toppings = 0x7f030036;
        public static final int linear_item_two_food = 0x7f030037;
        public static final int linear_item_two_size = 0x7f030038;
        public static final int list_footer_button = 0x7f030039;
        public static final int list_footer_cart = 0x7f03003a;
        public static final int list_footer_topping = 0x7f03003b;
        public static final int list_header_cart = 0x7f03003c;
        public static final int list_header_fast_order = 0x7f03003d;
        public static final int list_header_store = 0x7f03003e;
        public static final int list_item_address = 0x7f03003f;
        public static final int list_item_address_search = 0x7f030040;
        public static final int list_item_cart = 0x7f030041;
        public static final int list_item_choose_other = 0x7f030042;
        public static final int list_item_combo = 0x7f030043;
        public static final int list_item_fast_order = 0x7f030044;
        public static final int list_item_order = 0x7f030045;
        public static final int list_item_package = 0x7f030046;
        public static final int list_item_pizza = 0x7f030047;
        public static final int list_item_promotions = 0x7f030048;
        public static final int list_item_promotions_order = 0x7f030049;
        public static final int list_item_store = 0x7f03004a;
        public static final int list_item_topping = 0x7f03004b;
        public static final int loading = 0x7f03004c;
        public static final int map_popup = 0x7f03004d;
        public static final int menu_main = 0x7f03004e;
        public static final int navigation_bar = 0x7f03004f;
        public static final int pull_to_refresh_header_horizontal = 0x7f030050;
        public static final int pull_to_refresh_header_vertical = 0x7f030051;
        public static final int start_app = 0x7f030052;
    }
    public static final class raw {
        public static final int guide1 = 0x7f050000;
        public static final int guide2 = 0x7f050001;
        public static final int guide3 = 0x7f050002;
        public static final int vendor_id = 0x7f050003;
    }
    public static final class string {
        public static final int _distance = 0x7f06003c;
        public static final int about = 0x7f06008a;
        public static final int action_settings = 0x7f0600e9;
        public static final int add_address = 0x7f0600a1;
        public static final int add_address_detail = 0x7f0600a6;
        public static final int add_address_detail_empty = 0x7f0600a7;
        public static final int add_address_empty = 0x7f0600a5;
        public static final int add_address_tip = 0x7f0600a4;
        public static final int add_to_cart = 0x7f06004b;
        public static final int add_topping = 0x7f060053;
        public static final int added_to_cart = 0x7f06004c;
        public static final int added_toppings = 0x7f060056;
        public static final int address = 0x7f06003d;
        public static final int agreement = 0x7f0600cb;
        public static final int all_order = 0x7f0600f8;
        public static final int all_stores = 0x7f060039;
        public static final int aplipay_subject = 0x7f0600fb;
        public static final int app_name = 0x7f060000;
        public static final int auto_login_next_time = 0x7f0600b1;
        public static final int base_toppings = 0x7f060055;
        public static final int beijing = 0x7f06000e;
        public static final int btn_txt_order = 0x7f0600ea;
        public static final int btn_txt_shopping = 0x7f0600eb;
        public static final int by_dominos = 0x7f060028;
        public static final int by_dominos_choose_address = 0x7f060029;
        public static final int by_self = 0x7f06002a;
        public static final int by_self_choose_store = 0x7f06002b;
        public static final int can_order_time = 0x7f06003f;
        public static final int cancel = 0x7f060015;
        public static final int cart_check = 0x7f06006c;
        public static final int cart_has_food_tip = 0x7f060033;
        public static final int cart_has_food_tip1 = 0x7f060044;
        public static final int cart_invoice = 0x7f060071;
        public static final int cart_invoice_type0 = 0x7f060072;
        public static final int cart_invoice_type1 = 0x7f060073;
        public static final int cart_invoice_type2 = 0x7f060074;
        public static final int cart_invoice_type2_empty = 0x7f060075;
        public static final int cart_list = 0x7f060076;
        public static final int cart_name_hint = 0x7f06006f;
        public static final int cart_order_style = 0x7f06006e;
        public static final int cart_order_time = 0x7f06006d;
        public static final int cart_phone_hint = 0x7f060070;
        public static final int cart_submit = 0x7f060077;
        public static final int cart_submit_busy_tip_format = 0x7f060083;
        public static final int cart_submit_failed_tip = 0x7f06007a;
        public static final int cart_submit_success = 0x7f060079;
        public static final int cart_submit_tip = 0x7f060078;
        public static final int cash_on_delivery = 0x7f0600f5;
        public static final int change_language = 0x7f060087;
        public static final int change_pwd = 0x7f060086;
        public static final int change_pwd_hint = 0x7f0600da;
        public static final int change_pwd_new_empty = 0x7f0600b7;
        public static final int change_pwd_old_empty = 0x7f0600b6;
        public static final int change_pwd_success = 0x7f0600b8;
        public static final int choose_address_before = 0x7f060025;
        public static final int choose_coupon = 0x7f060060;
        public static final int choose_pizza = 0x7f06004d;
        public static final int clear_cart = 0x7f06005c;
        public static final int clear_cart_tip = 0x7f06005d;
        public static final int cn = 0x7f06000a;
        public static final int complete = 0x7f060014;
        public static final int count = 0x7f060066;
        public static final int coupon_code_can = 0x7f060063;
        public static final int coupon_code_cannot = 0x7f060064;
        public static final int coupon_code_erro = 0x7f060062;
        public static final int coupon_code_hint = 0x7f060061;
        public static final int coupon_has_add = 0x7f060045;
        public static final int coupon_item = 0x7f06005e;
        public static final int current_language = 0x7f06000c;
        public static final int delete = 0x7f060016;
        public static final int delete_failed = 0x7f060017;
        public static final int delete_using_address = 0x7f0600a3;
        public static final int delivery_charges = 0x7f06006a;
        public static final int dialog_cancel = 0x7f0600f2;
        public static final int dialog_confirm = 0x7f0600f1;
        public static final int dialog_title = 0x7f0600f0;
        public static final int e_coupon_cue_words = 0x7f0600f4;
        public static final int e_payment_type = 0x7f0600f6;
        public static final int ecoupon_control_toast = 0x7f0600ec;
        public static final int ecoupon_name_hint = 0x7f060043;
        public static final int ecoupon_not_for_free_count = 0x7f0600ed;
        public static final int edit_address = 0x7f0600a2;
        public static final int en = 0x7f06000b;
        public static final int even_preferential = 0x7f060069;
        public static final int female = 0x7f0600c3;
        public static final int find_pwd = 0x7f0600d1;
        public static final int find_pwd_resend_failed = 0x7f0600d7;
        public static final int find_pwd_resend_success = 0x7f0600d6;
        public static final int find_pwd_resend_verification = 0x7f0600d5;
        public static final int find_pwd_tip = 0x7f0600d2;
        public static final int find_pwd_verification_empty = 0x7f0600d4;
        public static final int find_pwd_verification_hint = 0x7f0600d3;
        public static final int forget_pwd = 0x7f0600cf;
        public static final int forgot_email_hint = 0x7f0600d0;
        public static final int go_pay = 0x7f06006b;
        public static final int go_pay_btn_str = 0x7f0600fd;
        public static final int go_pay_btn_str_sec = 0x7f0600fe;
        public static final int go_pay_str = 0x7f0600f7;
        public static final int hava_coupon = 0x7f06005f;
        public static final int have_paid = 0x7f060090;
        public static final int hello_world = 0x7f0600e8;
        public static final int history_order = 0x7f060091;
        public static final int i_agree = 0x7f0600ca;
        public static final int i_want_pick = 0x7f060040;
        public static final int into_menu = 0x7f060030;
        public static final int invoke_failed = 0x7f06001b;
        public static final int last_order = 0x7f06002e;
        public static final int list_type = 0x7f06003a;
        public static final int login = 0x7f0600ad;
        public static final int login_failed = 0x7f0600b5;
        public static final int login_pwd_empty = 0x7f0600b3;
        public static final int login_success = 0x7f0600b4;
        public static final int login_username_empty = 0x7f0600b2;
        public static final int logout = 0x7f06008c;
        public static final int logout_success = 0x7f06008d;
        public static final int main_cur_order = 0x7f060023;
        public static final int main_ecoupon_list = 0x7f060041;
        public static final int main_fast_login = 0x7f060024;
        public static final int main_fast_order = 0x7f060026;
        public static final int main_menu_cart = 0x7f060021;
        public static final int main_menu_main = 0x7f06001e;
        public static final int main_menu_menu = 0x7f06001f;
        public static final int main_menu_promotions = 0x7f060020;
        public static final int main_menu_setting = 0x7f060022;
        public static final int main_store_list = 0x7f060035;
        public static final int male = 0x7f0600c2;
        public static final int map_init_failed = 0x7f06001c;
        public static final int map_location_not_ready = 0x7f06001d;
        public static final int map_type = 0x7f06003b;
        public static final int menu_drink = 0x7f06004a;
        public static final int menu_package = 0x7f060046;
        public static final int menu_pizza = 0x7f060047;
        public static final int menu_snack = 0x7f060049;
        public static final int menu_staple = 0x7f060048;
        public static final int mess_address_update = 0x7f0600de;
        public static final int mess_ecoupon_update = 0x7f0600df;
        public static final int my_address = 0x7f0600a0;
        public static final int my_order = 0x7f06008e;
        public static final int name = 0x7f0600a8;
        public static final int new_version_message = 0x7f0600f3;
        public static final int next = 0x7f060011;
        public static final int no = 0x7f060019;
        public static final int notify = 0x7f060088;
        public static final int now = 0x7f06002c;
        public static final int one_key_order = 0x7f06002f;
        public static final int opening_time = 0x7f06003e;
        public static final int order_address_empty = 0x7f060031;
        public static final int order_comment_ = 0x7f06009f;
        public static final int order_deliver_address_ = 0x7f06009a;
        public static final int order_deliver_time_ = 0x7f060099;
        public static final int order_detail = 0x7f060096;
        public static final int order_empty = 0x7f060059;
        public static final int order_empty_click = 0x7f06005a;
        public static final int order_invoice_ = 0x7f06009c;
        public static final int order_invoice_1 = 0x7f06009d;
        public static final int order_invoice_2_ = 0x7f06009e;
        public static final int order_last_update_time = 0x7f060095;
        public static final int order_num = 0x7f060093;
        public static final int order_price = 0x7f060097;
        public static final int order_setting = 0x7f060027;
        public static final int order_setting_unsave = 0x7f060034;
        public static final int order_status = 0x7f060092;
        public static final int order_store_address_ = 0x7f06009b;
        public static final int order_store_empty = 0x7f060032;
        public static final int order_style_ = 0x7f060098;
        public static final int order_time = 0x7f060094;
        public static final int order_time_before_now = 0x7f06007d;
        public static final int order_time_byself_oot = 0x7f06007f;
        public static final int order_time_byself_too_short = 0x7f060081;
        public static final int order_time_now_byself_oot = 0x7f06007c;
        public static final int order_time_now_oot = 0x7f06007b;
        public static final int order_time_oot = 0x7f06007e;
        public static final int order_time_too_late = 0x7f060082;
        public static final int order_time_too_short = 0x7f060080;
        public static final int p_check_net = 0x7f06001a;
        public static final int pay_failed = 0x7f060100;
        public static final int pay_method = 0x7f0600f9;
        public static final int pay_online = 0x7f0600fa;
        public static final int pay_result_checking = 0x7f060101;
        public static final int pay_status = 0x7f0600fc;
        public static final int pay_success = 0x7f0600ff;
        public static final int phone = 0x7f0600a9;
        public static final int pizza_crust = 0x7f060050;
        public static final int pizza_diy = 0x7f060052;
        public static final int pizza_sauce = 0x7f060051;
        public static final int pizza_size = 0x7f06004e;
        public static final int pizza_size_cut = 0x7f06004f;
        public static final int please_wait = 0x7f0600ef;
        public static final int presonal_info = 0x7f060085;
        public static final int presonal_info_edit_success = 0x7f0600b9;
        public static final int price = 0x7f060067;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f060004;
        public static final int pull_to_refresh_from_bottom_refreshing_all = 0x7f060007;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f060006;
        public static final int pull_to_refresh_from_bottom_refreshing_no_data = 0x7f060008;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f060005;
        public static final int pull_to_refresh_pull_label = 0x7f060001;
        public static final int pull_to_refresh_refreshing_label = 0x7f060003;
        public static final int pull_to_refresh_release_label = 0x7f060002;
        public static final int pwd = 0x7f0600b0;
        public static final int register = 0x7f0600ae;
        public static final int register_confirm_pwd_empty = 0x7f0600c8;
        public static final int register_confirm_pwd_hint = 0x7f0600c7;
        public static final int register_confirm_pwd_illegal = 0x7f0600c9;
        public static final int register_email_empty = 0x7f0600bb;
        public static final int register_email_hint = 0x7f0600ba;
        public static final int register_email_illegal = 0x7f0600bc;
        public static final int register_failed = 0x7f0600ce;
        public static final int register_name_empty = 0x7f0600c1;
        public static final int register_name_hint = 0x7f0600c0;
        public static final int register_phone_empty = 0x7f0600be;
        public static final int register_phone_hint = 0x7f0600bd;
        public static final int register_phone_illegal = 0x7f0600bf;
        public static final int register_pwd_empty = 0x7f0600c5;
        public static final int register_pwd_hint = 0x7f0600c4;
        public static final int register_pwd_illegal = 0x7f0600c6;
        public static final int register_success = 0x7f0600cd;
        public static final int remark = 0x7f060010;
        public static final int remarkItem0 = 0x7f0600e0;
        public static final int remarkItem1 = 0x7f0600e1;
        public static final int remarkItem2 = 0x7f0600e2;
        public static final int remarkItem3 = 0x7f0600e3;
        public static final int remarkItem4 = 0x7f0600e4;
        public static final int remarkItem5 = 0x7f0600e5;
        public static final int remarkItem6 = 0x7f0600e6;
        public static final int reservation = 0x7f06002d;
        public static final int reset_pwd = 0x7f0600d8;
        public static final int reset_pwd_confirm_hint = 0x7f0600dd;
        public static final int reset_pwd_empty = 0x7f0600dc;
        public static final int reset_pwd_hint = 0x7f0600db;
        public static final int reset_pwd_tip = 0x7f0600d9;
        public static final int rmb = 0x7f06000f;
        public static final int save_address = 0x7f0600aa;
        public static final int save_address_as_default = 0x7f0600ab;
        public static final int search_location_address_empty = 0x7f0600ac;
        public static final int settings = 0x7f060084;
        public static final int settings_login = 0x7f06008b;
        public static final int shanghai = 0x7f06000d;
        public static final int store_detail = 0x7f060036;
        public static final int store_tab1 = 0x7f060037;
        public static final int store_tab2 = 0x7f060038;
        public static final int submit = 0x7f060013;
        public static final int subtotal = 0x7f060068;
        public static final int support = 0x7f060089;
        public static final int sure = 0x7f060012;
        public static final int tel = 0x7f060009;
        public static final int title_activity_choose_food = 0x7f0600e7;
        public static final int toppings = 0x7f060054;
        public static final int toppings_menu = 0x7f060057;
        public static final int toppings_reset = 0x7f060058;
        public static final int total_price = 0x7f06005b;
        public static final int txt_mess = 0x7f0600ee;
        public static final int unagree_agreement = 0x7f0600cc;
        public static final int unpaid_order = 0x7f06008f;
        public static final int username = 0x7f0600af;
        public static final int usesed_coupon = 0x7f060065;
        public static final int verify = 0x7f060042;
        public static final int yes = 0x7f060018;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int MyDialog = 0x7f070002;
        public static final int appstyle = 0x7f07000c;
        public static final int apptheme = 0x7f07000b;
        public static final int btn = 0x7f07000a;
        public static final int cart_text = 0x7f070009;
        public static final int edit_text = 0x7f070007;
        public static final int edit_text1 = 0x7f070008;
        public static final int go_pay_btn_style = 0x7f07000e;
        public static final int main_tab_item = 0x7f07000d;
        public static final int menu_main_tab = 0x7f070003;
        public static final int menu_top_tab = 0x7f070004;
        public static final int setting_item = 0x7f070005;
        public static final int setting_item_text = 0x7f070006;
    }
    public static final class styleable {
        public static final int[] PullToRefresh={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
			0x7f010010, 0x7f010011, 0x7f010012
        };
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrAdapterViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrAdapterViewBackground
        */
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrAnimationStyle}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrAnimationStyle
        */
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrDrawable}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrDrawable
        */
        public static final int PullToRefresh_ptrDrawable = 6;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrDrawableBottom}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrDrawableBottom
        */
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrDrawableEnd}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrDrawableEnd
        */
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrDrawableStart}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrDrawableStart
        */
        public static final int PullToRefresh_ptrDrawableStart = 7;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrDrawableTop}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrDrawableTop
        */
        public static final int PullToRefresh_ptrDrawableTop = 17;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrHeaderBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrHeaderBackground
        */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrHeaderSubTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrHeaderSubTextColor
        */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrHeaderTextColor}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrHeaderTextColor
        */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrHeaderTextAppearance
        */
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrListViewExtrasEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrListViewExtrasEnabled
        */
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrMode}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrMode
        */
        public static final int PullToRefresh_ptrMode = 4;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrOverScroll}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrOverScroll
        */
        public static final int PullToRefresh_ptrOverScroll = 9;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrRefreshableViewBackground}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrRefreshableViewBackground
        */
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrRotateDrawableWhilePulling}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrRotateDrawableWhilePulling
        */
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrScrollingWhileRefreshingEnabled}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrScrollingWhileRefreshingEnabled
        */
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrShowIndicator}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrShowIndicator
        */
        public static final int PullToRefresh_ptrShowIndicator = 5;
        /**
          <p>This symbol is the offset where the {@link cn.bralenor.pizza.R.attr#ptrSubHeaderTextAppearance}
          attribute's value can be found in the {@link #PullToRefresh} array.
          @attr name cn.bralenor.pizza:ptrSubHeaderTextAppearance
        */
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    };
}
