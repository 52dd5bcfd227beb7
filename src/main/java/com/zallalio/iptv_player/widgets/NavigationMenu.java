/*
 * A navigation drawer whose first header holds the app's settings controls. At construction
 * ButterKnife binds the header views, and initSettings fills them from the app object: the EPG and
 * numbering checkboxes, the EPG source label, and a freshly rebuilt list of video players. The
 * click handlers write changes back to the app object and restart the XMLTV parser service or
 * broadcast a refresh where the change affects loaded data.
 */
package com.zallalio.iptv_player.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallalio.iptv_player.R;
import com.zallalio.iptv_player.iptvApp;
import com.zallalio.iptv_player.model.InfoPlayer;
import com.zallalio.iptv_player.ui.PrivacyPolicyActivity;
import com.zallalio.iptv_player.utils.Utils;
import com.zallalio.xmltv.ParserService;

import java.util.List;

public class NavigationMenu extends NavigationView {
    @BindView(R.id.default_player) TextView defaultPlayer;
    @BindView(R.id.tv_source) TextView tvSource;
    @BindView(R.id.epg_source) View epgSource;
    @BindView(R.id.checkBoxDisableEPG) AppCompatCheckBox checkDisableEPG;
    @BindView(R.id.cb_numeric_channels) AppCompatCheckBox cbNumericChannels;

    public NavigationMenu(Context context) {
        super(context);
        init();
    }

    public NavigationMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Binding runs against header view 0, before initSettings reads the bound fields, so that
        // header has to contain every bound id.
        ButterKnife.bind(this, getHeaderView(0));
        initSettings();
    }

    private void initSettings(){
        checkDisableEPG.setChecked(iptvApp.get().isEnableEPG());
        cbNumericChannels.setChecked(iptvApp.get().isNumeringChannel());
        initEpg();
        updateEpgView();
        listPlayers();
    }

    private void updateEpgView(){
        epgSource.setEnabled(iptvApp.get().isEnableEPG());
        // With EPG turned off, the source row is disabled and drawn at 30% opacity.
        epgSource.setAlpha(iptvApp.get().isEnableEPG() ? 1f : 0.3f);
    }

    private void initEpg(){
        String [] names = Utils.name_tv_source();
        // A stored index past the end of the array falls back to 0. For example, with 5 names and
        // a stored 7, the first name is shown.
        int position = iptvApp.get().getPositionProgram()>=names.length?0:iptvApp.get().getPositionProgram();
        tvSource.setText(names[position]);
    }

    private void listPlayers(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://test.m3u"), "video/*");

        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
        iptvApp.get().listPlayers.clear();
        iptvApp.get().listPlayers.add(new InfoPlayer(getContext().getString(R.string.built_in),""));
        for(ResolveInfo info: list){
            String name = info.loadLabel(getContext().getPackageManager()).toString();
            String packageName = info.activityInfo.packageName;
            iptvApp.get().listPlayers.add(new InfoPlayer(name,packageName));
        }
        // If the stored index no longer fits the rebuilt list, the exception is printed and the
        // label keeps its previous text.
        try {
            defaultPlayer.setText(iptvApp.get().listPlayers.get(iptvApp.get().getPositionPlayer()).getName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.numericChannel)
    public void onNumChannels() {
        // The checkbox is set from the value read back after the toggle. The local
        // "refreshChannel" broadcast tells registered receivers to redraw their channels.
        iptvApp.get().setNumeringChannel(!iptvApp.get().isNumeringChannel());
        cbNumericChannels.setChecked(iptvApp.get().isNumeringChannel());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("refreshChannel"));
    }

    @OnClick(R.id.epg_source)
    public void onEpgSource(){
        // The dialog opens with the current source index preselected. On a choice, the index is
        // saved first, the parser service is started with Utils.urlTvProgram(), and the label is
        // refreshed.
        SettingEPGDialog dialog = new SettingEPGDialog(getContext(), Utils.name_tv_source(),iptvApp.get().getPositionProgram());
        dialog.setOnItemSelectedListener(new SettingEPGDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                iptvApp.get().setPositionProgram(position);
                getContext().startService(new Intent(getContext(), ParserService.class).putExtra("url", Utils.urlTvProgram()));
                initEpg();
            }
        });
        // A transparent window background leaves only the dialog's own layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @OnClick(R.id.disableEPG)
    public void onCheckEpg() {
        // The negation of the current isEnableEPG value is passed to setDisableEPG, and the
        // checkbox and the parser start both use the value read back afterwards.
        iptvApp.get().setDisableEPG(!iptvApp.get().isEnableEPG());
        checkDisableEPG.setChecked(iptvApp.get().isEnableEPG());
        if(iptvApp.get().isEnableEPG()){
            getContext().startService(new Intent(getContext(), ParserService.class).putExtra("url", Utils.urlTvProgram()));
        }
        updateEpgView();
    }

    @OnClick(R.id.btn_privacy_policy)
    public void onPrivacyPolicy() {
        getContext().startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
    }

    @OnClick(R.id.rootDefaultPlayer)
    public void onDefaultPlayer() {

        SelectionPlayerDialog dialog = new SelectionPlayerDialog(getContext());
        dialog.setOnItemSelectedListener(new SelectionPlayerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String item) {
                // Only the label changes here; this handler stores nothing.
                defaultPlayer.setText(item);
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
