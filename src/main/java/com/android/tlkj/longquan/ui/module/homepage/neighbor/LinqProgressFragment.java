/*
 * Builds a list of progress steps from the serialized "item" argument. The first step is the
 * submission with its time and summary, then one 已回复 step per reply in replylist, then a 处理中 step
 * if replycount is 0.
 */
package com.android.tlkj.longquan.ui.module.homepage.neighbor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.tlkj.longquan.data.model.LinLiItem;
import com.android.tlkj.longquan.ui.module.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 投诉处理进度: the post's "item" as steps, submitted, then each reply it has had, or still waiting.
 */
public class LinqProgressFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needs "item" in the arguments; without arguments or the item, the calls below throw.
        LinLiItem item = (LinLiItem) getArguments().getSerializable("item");
        List<Map<String, String>> steps = new ArrayList<>();
        addStep(steps, "已提交  " + item.pubdt_str, item.summary);
        if (item.replylist != null) {
            for (LinLiItem.Reply reply : item.replylist) {
                addStep(steps, "已回复", reply.summary);
            }
        }
        // Decided by replycount rather than replylist, e.g. 2 replies give 3 steps: submitted plus
        // two replies, with no waiting step.
        if (item.replycount == 0) {
            addStep(steps, "处理中", "您的投诉建议正在处理，请耐心等待...");
        }
        // The list is built in code rather than from a layout, and is returned as the whole view.
        ListView listView = new ListView(getActivity());
        // The "title" and "text" keys fill text1 and text2 of the built-in two-line row.
        listView.setAdapter(new SimpleAdapter(getActivity(), steps, android.R.layout.simple_list_item_2,
                new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
        return listView;
    }

    private void addStep(List<Map<String, String>> steps, String title, String text) {
        Map<String, String> step = new HashMap<>();
        step.put("title", title);
        step.put("text", text);
        steps.add(step);
    }
}
