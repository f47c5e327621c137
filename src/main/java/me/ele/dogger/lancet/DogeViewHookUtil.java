/*
 * Builds click log entries and the fragment labels used to tell which fragment a click came from.
 * hookClick records the view's class, its id resource name and, if one is found, the label stored
 * on the nearest ancestor under the observe tag key. getFragmentInfo and getSupportFragInfo
 * produce that label for platform and support fragments in the same format.
 */
package me.ele.dogger.lancet;

import android.app.Fragment;
import android.content.res.Resources;
import android.support.v7.app.R;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import me.ele.dogger.DogeLogUtil;

/**
 * 点击日志（tag "Click"）：[view类名, view id名, 所在fragment信息]。fragment信息由onCreateView的切面
 * 以R.id.dogger_sys_observe_tag存在fragment的根布局上，这里从被点击的view向上查找
 */
public class DogeViewHookUtil {

    public static void hookClick(View view) {
        List<String> msgList = new LinkedList<>();
        msgList.add(view.getClass().getName());
        msgList.add(getIdName(view));
        Object fragmentInfo = findFragmentInfo(view);
        if (fragmentInfo != null) {
            msgList.add(fragmentInfo.toString());
        }
        DogeLogUtil.log("Click", msgList);
    }

    public static String getFragmentInfo(Fragment fragment) {
        // Appends "#tag" only when the fragment has a tag, so a fragment with tag "list" gives
        // "<class>#list", and an untagged one gives the class name alone.
        return fragment.getClass().getName() + (fragment.getTag() == null ? "" : "#" + fragment.getTag());
    }

    public static String getSupportFragInfo(android.support.v4.app.Fragment fragment) {
        return fragment.getClass().getName() + (fragment.getTag() == null ? "" : "#" + fragment.getTag());
    }

    private static String getIdName(View view) {
        // The lookup is skipped for views without an id, because NO_ID has no resource entry.
        if (view.getId() == View.NO_ID) {
            return "no_id";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return String.valueOf(view.getId());
        }
    }

    private static Object findFragmentInfo(View view) {
        Object current = view;
        // Walks up the parents starting from the clicked view itself, so the nearest tagged view
        // wins. The loop ends at the first parent that is not a View, such as the view root, and
        // then returns null.
        while (current instanceof View) {
            Object info = ((View) current).getTag(R.id.dogger_sys_observe_tag);
            if (info != null) {
                return info;
            }
            current = ((View) current).getParent();
        }
        return null;
    }
}
