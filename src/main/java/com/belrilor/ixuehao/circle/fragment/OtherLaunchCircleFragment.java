/*
 * Shows the circle list returned by the server's "/own" path for another user's phone number, in a
 * pull-to-refresh list paged ten entries at a time. initView prepares the list and the loading
 * dialog, then calls launchThread, which runs MyTask with a URL built from otherPhone and the
 * current cursor. When the response succeeds, onPostExecute fills circleList with one page, saves
 * the server's cursor, and hands over to initListview to append the page to the adapter's list.
 * Pulling down starts over from cursor 0 with empty lists, and pulling up continues from the saved
 * cursor.
 */
package com.belrilor.ixuehao.circle.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.adapter.LaunchCircleAdapter;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子列表fragment
 *
 *
 */
public class OtherLaunchCircleFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private Handler handler;
    private PullToRefreshListView pullListview;
    private ListView circleListview;
    /**
     * Shared with the adapter as its data, so it is emptied with clear rather than reassigned.
     */
    private List<CircleDetailsEntity> circleLists;// 展示到listview中的数据
    /**
     * Emptied before every request so initListview appends only the newest page.
     */
    private List<CircleDetailsEntity> circleList;// 加载到的数据
    private LaunchCircleAdapter adapter;
    private MyTask myTask;
    // 分页加载数据
    private long cursor = 0;
    public View view;
    public LinearLayout pull_to_load_footer_content;
    public ProgressBar pull_to_load_footer_progressbar;
    public TextView pull_to_load_footer_hint_textview;
    /**
     * Progress dialog created in initView; each attached onPostExecute dismisses it.
     */
    ColaProgress cp;

    /**
     * Filled by the one-argument constructor and re-read from the arguments in onCreate.
     */
    String otherPhone;
    private View rootView;

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built and initialised only on the first call. Afterwards the cached
        // view is removed from its previous parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_launchcircle_fragment, null);
            initView(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        }
        return rootView;
    }

    public OtherLaunchCircleFragment() {
    }

    /**
     * Also writes the phone number into the arguments Bundle, which is what onCreate reads after
     * the system rebuilds the fragment with the empty constructor.
     */
    public OtherLaunchCircleFragment(String otherPhone) {
        this.otherPhone = otherPhone;
        Bundle args = new Bundle();
        args.putString("otherPhone", otherPhone);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            otherPhone = getArguments().getString("otherPhone");
        }
    }

    private void initView(View view) {
        cp = ColaProgress.show(getActivity(), "正在加载", true, false, null);
        handler = new Handler();

        circleList = new ArrayList<CircleDetailsEntity>();
        circleLists = new ArrayList<CircleDetailsEntity>();
        pullListview = (PullToRefreshListView) view.findViewById(R.id.launch_circle_listview);
        circleListview = pullListview.getRefreshableView();
        registerForContextMenu(circleListview);
        // Turns on both the pull-down and pull-up gestures handled by the two listener methods at
        // the end of the class.
        pullListview.setMode(PullToRefreshBase.Mode.BOTH);
        pullListview.setOnRefreshListener(this);

        // The adapter is created after this call but before any result is processed, because
        // onPostExecute is delivered on the main thread only after initView finishes.
        launchThread(cursor);

        adapter = new LaunchCircleAdapter(getActivity(), circleLists);

        circleListview.setAdapter(adapter);
        circleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有下拉头部，位置需减一
                Intent intent = new Intent(getActivity(), EnterCircleActivity.class);
                // As an example, tapping the third circle gives position 3, which opens the entry
                // at index 2.
                intent.putExtra("circleID", circleLists.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化数据 将其显示到listview上
     */
    private void initListview() {
        // Adds the just-parsed page to the shown rows; with page_size 10, every successful pull-up
        // adds at most ten rows.
        if (circleList != null && circleList.size() > 0) {
            circleLists.addAll(circleList);
        }
        adapter.notifyDataSetChanged();
        pullListview.onRefreshComplete();
    }

    /**
     * 执行异步请求
     *
     * @param cursor
     */
    private void launchThread(final long cursor) {

        // Each call needs a fresh task, since one AsyncTask can be executed only once.
        myTask = new MyTask();

        // 带参数
        String urlGetList = AppContacts.url("http://203.0.113.10:8888//social_circle/mine/") + otherPhone + "/own?cursor=" + cursor
                + "&page_size=10";

        myTask.execute(urlGetList);
    }

    private class MyTask extends AsyncTask<String, Void, String> {

        /**
         * Background GET whose result is the response body decoded as UTF-8 when the status is
         * 200. On any other status, or if execute throws, it returns null and onPostExecute shows
         * nothing new.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(params[0]);
            httpget.addHeader("Content-Type", "application/json");
            try {
                HttpResponse httpResponse = httpclient.execute(httpget);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Shuts the per-request client down whether the call succeeded, returned another
                // status or threw.
                httpclient.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops here when the fragment is no longer attached to an activity, leaving views,
            // lists and cursor untouched.
            if (getActivity() == null) {
                return;
            }
            cp.dismiss();
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (JsonLoginRegiste.isSuccess(json)) {
                        // The next pull-up sends this value, so paging follows whatever cursor the
                        // server returns, not a local page count.
                        cursor = json.getLong("cursor");
                        JSONArray jsonarray = json.getJSONArray("results");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            CircleDetailsEntity circle = new CircleDetailsEntity();
                            // A missing field in any element throws JSONException. The catch then
                            // skips initListview, so a partly parsed page is not shown, and the
                            // next pull clears it.
                            JSONObject circchild = (JSONObject) jsonarray.get(i);
                            circle.setCreator_icon(circchild.getString("icon"));
                            circle.setName(circchild.getString("name"));
                            circle.setType(circchild.getString("type"));
                            circle.setMember_count(circchild.getInt("member_count"));
                            circle.setTopic_count(circchild.getInt("topic_count"));
                            circle.setId(circchild.getInt("id"));
                            circleList.add(circle);
                        }
                        // The toast checks the page buffer only, so it appears whenever this
                        // response brought no circles, even if earlier rows are still on screen.
                        if (circleList.size() == 0) {
                            Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        }
                        initListview();
                    } else {
                        // On a response that does not count as success, the user sees the message
                        // taken from the JSON by JsonLoginRegiste.getError.
                        Toast.makeText(getActivity(), JsonLoginRegiste.getError(json), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Ends the pull animation after success, error and parse failure alike.
            pullListview.onRefreshComplete();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (circleList != null || circleList.size() != 0) {
            circleList.clear();
        }
        if (circleLists != null || circleLists.size() != 0) {
            // Notifying right away clears the screen before the first page is fetched again.
            circleLists.clear();
            adapter.notifyDataSetChanged();
        }
        // Returning to cursor 0 restarts paging from the beginning.
        cursor = 0l;
        launchThread(cursor);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Existing rows in circleLists stay on screen; only the buffer is reset before the next
        // page is fetched with the saved cursor.
        if (circleList != null) {
            circleList.clear();
        }
        launchThread(cursor);
    }
}
