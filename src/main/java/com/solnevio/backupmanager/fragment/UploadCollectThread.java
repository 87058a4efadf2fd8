/*
 * Uploads two pending package names kept in preferences, under is_game and is_soft, each as a POST
 * with type game or soft. ControlFragment starts it on every resume. An empty value means nothing
 * is pending for that key. Each key is removed whether the request succeeds or throws, so a value
 * is sent at most once. The two uploads are independent: a failure in the first is caught and the
 * second still runs.
 */
package com.solnevio.backupmanager.fragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.solnevio.backupmanager.prefs.PrefsUtil;
import com.solnevio.backupmanager.util.HttpUtil;

final class UploadCollectThread extends Thread {
    final ControlFragment fragment;

    UploadCollectThread(ControlFragment controlFragment) {
        this.fragment = controlFragment;
    }

    @Override
    public final void run() {//上传记录的游戏和软件包名
        super.run();
        String packagename = PrefsUtil.getString(fragment.getActivity(), "is_game");
        if (!(packagename.equals(""))) {
            String url = "http://cd.api.gamebackup.example/rc_collectSoft.p";
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("packageName", packagename));
            nameValuePairList.add(new BasicNameValuePair("type", "game"));
            try {
                HttpUtil.request(url, nameValuePairList, HttpUtil.POST);
                // Removed after a successful request, and removed in the catch too, so a failed
                // upload is not retried on a later resume.
                PrefsUtil.removeString(fragment.getActivity(), "is_game");
            } catch (Exception e) {
                e.printStackTrace();
                PrefsUtil.removeString(fragment.getActivity(), "is_game");
            }
        }

        String softPkgName = PrefsUtil.getString(fragment.getActivity(), "is_soft");
        if (!(softPkgName.equals(""))) {
            String url = "http://cd.api.gamebackup.example/rc_collectSoft.p";
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(new BasicNameValuePair("packageName", softPkgName));
            nameValuePairList.add(new BasicNameValuePair("type", "soft"));
            try {
                HttpUtil.request(url, nameValuePairList, HttpUtil.POST);
                // Same removal rule as for is_game: the key is cleared on success and on failure
                // alike.
                PrefsUtil.removeString(fragment.getActivity(), "is_soft");
            } catch (Exception e) {
                PrefsUtil.removeString(fragment.getActivity(), "is_soft");
                e.printStackTrace();
            }
        }
    }
}
