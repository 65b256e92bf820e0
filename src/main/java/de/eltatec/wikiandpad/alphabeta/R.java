package de.eltatec.wikiandpad.alphabeta;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int file=0x7f020000;
        public static final int ic_launcher_folder_closed=0x7f020001;
        public static final int ic_launcher_folder_open=0x7f020002;
        public static final int ic_launcher_folder_up_closed=0x7f020003;
        public static final int ic_launcher_folder_up_open=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int list_selector_background=0x7f020006;
        public static final int list_selector_background_disable=0x7f020007;
        public static final int list_selector_background_focus=0x7f020008;
        public static final int list_selector_background_longpress=0x7f020009;
        public static final int list_selector_background_pressed=0x7f02000a;
        public static final int list_selector_background_transition=0x7f02000b;
    }
    public static final class id {
        public static final int LinearLayout01=0x7f07001a;
        public static final int LinearLayout02=0x7f070022;
        public static final int TextView1=0x7f070010;
        public static final int barEdit=0x7f07001e;
        public static final int barInsert=0x7f070021;
        public static final int barMove=0x7f070019;
        public static final int btnActivate=0x7f070006;
        public static final int btnBack=0x7f070005;
        public static final int btnBarEdit=0x7f070008;
        public static final int btnBarInsert=0x7f070009;
        public static final int btnBarMove=0x7f070007;
        public static final int btnCancelEdit=0x7f07001d;
        public static final int btnCloseBarEdit=0x7f07001f;
        public static final int btnCloseBarInsert=0x7f070023;
        public static final int btnCloseBarMove=0x7f07001b;
        public static final int btnCreateWord=0x7f070028;
        public static final int btnInsertAbsoluteUrl=0x7f070024;
        public static final int btnInsertSnippet=0x7f070025;
        public static final int btnList=0x7f07001c;
        public static final int btnOk=0x7f070001;
        public static final int btnOpenWiki=0x7f070012;
        public static final int cancel_btn=0x7f07000f;
        public static final int current_folder=0x7f07000c;
        public static final int edContent=0x7f070002;
        public static final int edWikiWordContent=0x7f070018;
        public static final int folder_icon=0x7f07000a;
        public static final int folder_name=0x7f07000b;
        public static final int folders=0x7f07000d;
        public static final int frameLayout1=0x7f070013;
        public static final int horizontalScrollView1=0x7f070003;
        public static final int linearLayout1=0x7f070004;
        public static final int linearLayout2=0x7f070014;
        public static final int listWikiWords=0x7f070011;
        public static final int ok_btn=0x7f07000e;
        public static final int text1=0x7f070016;
        public static final int text2=0x7f070017;
        public static final int tfSearchWikiWord=0x7f070026;
        public static final int tgBtnClipboardCatcher=0x7f070020;
        public static final int tvInfo=0x7f070000;
        public static final int tvSearching=0x7f070015;
        public static final int tvWordlistHeader=0x7f070027;
        public static final int mnSendThis=0x7f07002c;
        public static final int mnDeleteThis=0x7f07002a;
        public static final int mnOpenWiki=0x7f070031;
        public static final int mnPreferences=0x7f07002d;
        public static final int mnSearch=0x7f07002e;
        public static final int mnCopyClipboardThis=0x7f070029;
        public static final int mnSelectionSend=0x7f070030;
        public static final int mnRenameThis=0x7f070034;
        public static final int mnAbout=0x7f070033;
        public static final int mnDeleteAll=0x7f07002b;
        public static final int mnFileUrlConvertAbsRel=0x7f07002f;
        public static final int mnCloseWiki=0x7f070032;
    }
    public static final class layout {
        public static final int about_dlg=0x7f030000;
        public static final int data_receiver=0x7f030001;
        public static final int folder=0x7f030002;
        public static final int folders=0x7f030003;
        public static final int main=0x7f030004;
        public static final int searchable_list=0x7f030005;
        public static final int searchresult_list_item=0x7f030006;
        public static final int simple_list_item=0x7f030007;
        public static final int snippet_list=0x7f030008;
        public static final int snippet_list_item=0x7f030009;
        public static final int wiki_word_edit=0x7f03000a;
        public static final int wiki_word_list=0x7f03000b;
    }
    public static final class menu {
        public static final int snippet_listitem_context=0x7f060000;
        public static final int wiki_search=0x7f060001;
        public static final int wiki_word_edit=0x7f060002;
        public static final int wiki_word_edit_fileurl_context=0x7f060003;
        public static final int wiki_word_edit_selection_context=0x7f060004;
        public static final int wiki_word_list=0x7f060005;
        public static final int wiki_word_listitem_context=0x7f060006;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_name_state=0x7f050004;
        public static final int pick_file=0x7f050001;
        public static final int pick_file_folder=0x7f050003;
        public static final int pick_folder=0x7f050002;
    }
    public static final class xml {
        public static final int preference_main=0x7f040000;
        public static final int searchable=0x7f040001;
    }
}
