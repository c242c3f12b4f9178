package storyboard.mycollage;

public final class R {
    public static final class anim {
        public static final int activity_fade_in=0x7f040000;
        public static final int activity_fade_out=0x7f040001;
        public static final int fade_in=0x7f040002;
        public static final int fade_in2=0x7f040003;
        public static final int fade_out=0x7f040004;
        public static final int fade_out2=0x7f040005;
        public static final int gallery_in=0x7f040006;
        public static final int gallery_out=0x7f040007;
        public static final int in_animation=0x7f040008;
        public static final int out_animation=0x7f040009;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050001;
        public static final int blue=0x7f050005;
        public static final int darkgray=0x7f050002;
        public static final int darkgray2=0x7f050003;
        public static final int lightgray=0x7f050004;
        public static final int orange=0x7f050007;
        public static final int panel_color=0x7f050008;
        public static final int red=0x7f050006;
        public static final int transparent=0x7f050009;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int border=0x7f020000;
        public static final int btn_dialog_stateful=0x7f020001;
        public static final int btn_gallery_close=0x7f020002;
        public static final int btn_item=0x7f020003;
        public static final int btn_item3=0x7f020004;
        public static final int btn_item_bk=0x7f020005;
        public static final int btn_next=0x7f020006;
        public static final int btn_orange=0x7f020007;
        public static final int btn_parts=0x7f020008;
        public static final int btn_pre=0x7f020009;
        public static final int btn_start=0x7f02000a;
        public static final int control_panel=0x7f02000b;
        public static final int dialog_bg_white=0x7f02000c;
        public static final int dialog_help_img1=0x7f02000d;
        public static final int dialog_help_img2=0x7f02000e;
        public static final int dialog_help_img3=0x7f02000f;
        public static final int dialog_help_img4=0x7f020010;
        public static final int dialog_help_img5=0x7f020011;
        public static final int dialog_icon_alert=0x7f020012;
        public static final int dialog_icon_error=0x7f020013;
        public static final int howto_step=0x7f020014;
        public static final int icon=0x7f020015;
        public static final int icon2=0x7f020016;
        public static final int icon_item_spacer=0x7f020017;
        public static final int icon_star=0x7f020018;
        public static final int item_bow_tie=0x7f020019;
        public static final int item_eye_mask=0x7f02001a;
        public static final int item_hagedura=0x7f02001b;
        public static final int item_hat=0x7f02001c;
        public static final int item_hige=0x7f02001d;
        public static final int item_mask=0x7f02001e;
        public static final int item_star=0x7f02001f;
        public static final int item_sunglass=0x7f020020;
        public static final int item_unco=0x7f020021;
        public static final int label_bottom=0x7f020022;
        public static final int label_top=0x7f020023;
        public static final int logo=0x7f020024;
        public static final int no_border=0x7f020025;
        public static final int spacer=0x7f020026;
        public static final int step_1=0x7f020027;
        public static final int step_2=0x7f020028;
        public static final int step_3=0x7f020029;
        public static final int tb=0x7f02002a;
    }
    public static final class id {
        public static final int alert_dialog_buttons=0x7f090003;
        public static final int alert_dialog_icon=0x7f090001;
        public static final int alert_dialog_main=0x7f090000;
        public static final int alert_dialog_msg=0x7f090002;
        public static final int btn_next=0x7f090017;
        public static final int btn_pre=0x7f090016;
        public static final int confirm_dialog_buttons=0x7f090008;
        public static final int confirm_dialog_header=0x7f090005;
        public static final int confirm_dialog_icon=0x7f090006;
        public static final int confirm_dialog_msg=0x7f090007;
        public static final int control_panel=0x7f090031;
        public static final int dialog_check_btn=0x7f090004;
        public static final int dialog_close=0x7f09001f;
        public static final int dialog_msg=0x7f09001d;
        public static final int dialog_no_btn=0x7f090009;
        public static final int dialog_yes_btn=0x7f09000a;
        public static final int dspImg=0x7f09001c;
        public static final int flip1_img=0x7f09001a;
        public static final int flip1_txt=0x7f09001b;
        public static final int flip_buttons=0x7f090014;
        public static final int header_icon1=0x7f090021;
        public static final int header_msg=0x7f090022;
        public static final int help_dialog_buttons=0x7f090015;
        public static final int help_dialog_header=0x7f09000b;
        public static final int help_dialog_icon=0x7f09000c;
        public static final int help_dialog_main=0x7f09000e;
        public static final int help_dialog_msg=0x7f09000d;
        public static final int icon_layer1=0x7f090035;
        public static final int icon_layer2=0x7f090034;
        public static final int icon_layer3=0x7f090033;
        public static final int imageButton1=0x7f090024;
        public static final int imageView1=0x7f090030;
        public static final int item_close=0x7f09003a;
        public static final int item_help=0x7f090039;
        public static final int item_save=0x7f090038;
        public static final int item_select=0x7f090037;
        public static final int itemlist=0x7f09001e;
        public static final int label_panel_bottom=0x7f090036;
        public static final int label_panel_up=0x7f090032;
        public static final int main_frame=0x7f09002f;
        public static final int page1=0x7f09000f;
        public static final int page2=0x7f090010;
        public static final int page3=0x7f090011;
        public static final int page4=0x7f090012;
        public static final int page5=0x7f090013;
        public static final int progress=0x7f090018;
        public static final int progress_dialog_msg=0x7f090019;
        public static final int top_copyright=0x7f090025;
        public static final int top_header1=0x7f090020;
        public static final int top_howto=0x7f090027;
        public static final int top_left=0x7f090026;
        public static final int top_right=0x7f09002a;
        public static final int top_step1=0x7f090028;
        public static final int top_step1_txt=0x7f090029;
        public static final int top_step2=0x7f09002b;
        public static final int top_step2_txt=0x7f09002c;
        public static final int top_step3=0x7f09002d;
        public static final int top_step3_txt=0x7f09002e;
        public static final int top_logo=0x7f090023;
    }
    public static final class layout {
        public static final int custom_alert_dialog=0x7f030000;
        public static final int custom_confirm_dialog=0x7f030001;
        public static final int custom_help_dialog=0x7f030002;
        public static final int custom_progress_dialog=0x7f030003;
        public static final int flip1=0x7f030004;
        public static final int flip2=0x7f030005;
        public static final int flip3=0x7f030006;
        public static final int flip4=0x7f030007;
        public static final int flip5=0x7f030008;
        public static final int image_disp=0x7f030009;
        public static final int item_dialog=0x7f03000a;
        public static final int main=0x7f03000b;
        public static final int select_image=0x7f03000c;
    }
    public static final class menu {
        public static final int edit_menu=0x7f080000;
        public static final int top_menu=0x7f080001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int close=0x7f06001e;
        public static final int help=0x7f06001d;
        public static final int label_cancel=0x7f060010;
        public static final int label_check=0x7f060013;
        public static final int label_close=0x7f060014;
        public static final int label_contents1=0x7f060016;
        public static final int label_contents2=0x7f060017;
        public static final int label_contents3=0x7f060018;
        public static final int label_contents4=0x7f060019;
        public static final int label_contents5=0x7f06001a;
        public static final int label_help=0x7f060015;
        public static final int label_no=0x7f060011;
        public static final int label_yes=0x7f060012;
        public static final int loading_msg=0x7f060001;
        public static final int msg0=0x7f060008;
        public static final int msg1=0x7f060009;
        public static final int msg2=0x7f06000a;
        public static final int msg3=0x7f06000b;
        public static final int msg4=0x7f06000c;
        public static final int msg5=0x7f06000d;
        public static final int msg_dummy=0x7f060007;
        public static final int msg_parts_remove=0x7f06000f;
        public static final int msg_save=0x7f06000e;
        public static final int msg_save_error=0x7f06001f;
        public static final int save_image=0x7f06001c;
        public static final int select_image=0x7f06001b;
        public static final int top_copyright=0x7f060006;
        public static final int top_msg1=0x7f060002;
        public static final int top_step1=0x7f060003;
        public static final int top_step2=0x7f060004;
        public static final int top_step3=0x7f060005;
    }
    public static final class style {
        public static final int Animation=0x7f070000;
        public static final int Animation_Activity=0x7f070001;
        public static final int Theme_CustomDialog=0x7f070003;
        public static final int Theme_CustomDialog_Help=0x7f070004;
        public static final int Theme_CustomProgressDialog=0x7f070005;
        public static final int scene=0x7f070002;
    }
    public static final class styleable {
        public static final int[] GalleryBackImage={
            0x0101014c
        };
        public static final int GalleryBackImage_android_galleryItemBackground=0;
    }
}
