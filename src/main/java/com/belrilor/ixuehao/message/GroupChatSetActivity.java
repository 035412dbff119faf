/*
 * Shows the settings screen for one group chat, named by the "groupId" intent extra, and lets the
 * user rename, leave, disband, mute or clear that group through the EaseMob SDK. onCreate fetches
 * the group from the server on a worker thread, then on the UI thread fills in the name and member
 * count and picks which of the exit and disband buttons to show by comparing the current user with
 * the owner. Rename, exit, disband and mute each run their server calls on a new thread and report
 * back through runOnUiThread or the shared handler. The group field and groupId are shared by all
 * these paths, and the local group table row for groupId is renamed on rename and deleted after
 * exit or disband.
 */
package com.belrilor.ixuehao.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.SwitchButton;

import java.util.List;

/**
 * 类功能说明: 群聊设置 以及解散群
 */

public class GroupChatSetActivity extends BaseActivity implements View.OnClickListener,
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, SwitchButton.OnChangeListener {

	private static final int REQUEST_CODE_ADD_USER = 0;
	/**
	 * Request codes that exitGroup (1) and exitDeleteGroup (2) pass to startActivityForResult.
	 */
	private static final int REQUEST_CODE_EXIT = 1;
	private static final int REQUEST_CODE_EXIT_DELETE = 2;
	private static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;
	private static final String TAG = "GroupDetailsActivity";
	private RelativeLayout group_chatset_people;
	/**
	 * Points at the live screen from onCreate until onDestroy, and is null otherwise.
	 */
	public static GroupChatSetActivity instance;
	private GroupSqlEntity groupSql;
	private InputMethodManager manager;
	private GroupDaoImpl groupDao;
	private ColaProgress cp;
	private RelativeLayout emptyMessage;
	private Button exitBtn;
	private Button deleteBtn; // 解散群
	/**
	 * Null until the worker thread in onCreate has fetched it, and stays null if that fetch fails,
	 * so every reader checks for null first.
	 */
	private EMGroup group;
	private TextView group_chatset_name;
	private String groupId;
	private SwitchButton group_chatset_screen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_groupchatset);
		instance = this;
		groupDao = new GroupDaoImpl(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		emptyMessage = (RelativeLayout) findViewById(R.id.emptyMessage); // 清空群聊记录
		group_chatset_screen = (SwitchButton) findViewById(R.id.group_chatset_screen); // 消息免打扰
		exitBtn = (Button) findViewById(R.id.clear_group); // 删除并退出
		deleteBtn = (Button) findViewById(R.id.disband_group); // 解散群
		group_chatset_name = (TextView) findViewById(R.id.group_chatset_name);
		group_chatset_people = (RelativeLayout) findViewById(R.id.group_chatset_people); // 群人员
		findViewById(R.id.group_chatset_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						AppManager.getAppManager().finishActivity();
					}
				});
		exitBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		group_chatset_screen.setOnChangeListener(this);
		// Read before the worker thread below starts, so the server fetch and every later click
		// use the same id.
		groupId = getIntent().getStringExtra("groupId");
		// 查看群人员
		group_chatset_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent peopleSet = new Intent(GroupChatSetActivity.this,
						GroupPeopleSet.class);
				// The member screen receives the id under the lower-case key "groupid", not the
				// "groupId" key this screen reads.
				peopleSet.putExtra("groupid", groupId);
				startActivity(peopleSet);
			}
		});
		// 从服务器取得群聊对象，以确定自己是否群主
		new Thread(new Runnable() {
			public void run() {
		try {
			// This server fetch runs on a worker thread started in onCreate. On failure group stays
			// null, which hides both exit and disband buttons and leaves the name and member count
			// unset.
			group = EMGroupManager.getInstance().getGroupFromServer(groupId);
		} catch (EaseMobException e1) {
			e1.printStackTrace();
		}
		// The fetch above blocks, so it stays off the main thread, while the view changes below
		// must be made on the main thread.
		runOnUiThread(new Runnable() {
			public void run() {

		if (group != null && !group.getMsgBlocked()) {
			group_chatset_screen.callOnClick();
		}

		if (group != null) {
			// 群名称
			group_chatset_name.setText(group.getGroupName());
		}

		// Attached even when group is null; a click then falls to the "only the owner may rename"
		// toast because the owner check fails.
		group_chatset_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
             
                // 判断自己是否群主，如果是就是有权限改名
                String username = EMChatManager.getInstance().getCurrentUser();
                // Only the owner gets the rename dialog; the current user name comes from the
                // logged-in EaseMob session.
                if (group != null && username.equals(group.getOwner())) {
                    android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(GroupChatSetActivity.this);
                    final EditText text = new EditText(GroupChatSetActivity.this);
                    text.setHint("输入新的群名称");
                    dialog.setView(text);

                    dialog.setTitle("群聊新名称");
                    dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    })
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a fully empty name is rejected; a name of only spaces
                                    // passes, since the text is not trimmed.
                                    if (text.getText().toString().equals("")) {
                                        showToast("还没有输入新名称");
                                    } else {
                                        // When no network is available the dialog just closes,
                                        // with no toast.
                                        if (NetWorkUtil.isNetworkAvailable(GroupChatSetActivity.this)) { // 开启子线程进行操作
                                            changeGroup(text.getText().toString(), group_chatset_name);
                                        }
                                    }
                                }
                            });
                    dialog.show();
                } else {
                    showToast("只有群主才能更改名称");
                }


               
            }
        });

		// Example: if the owner is "alice" and alice is logged in, only the disband button shows;
		// any other member sees only the exit button. An empty owner hides both buttons.
		if (group != null && !("").equals(group.getOwner())) {
			if (EMChatManager.getInstance().getCurrentUser()
					.equals(group.getOwner())) {
				// 是群主
				exitBtn.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.VISIBLE);
			} else {
				exitBtn.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
			}
			// 显示群人数
			((TextView) findViewById(R.id.group_chatset_much)).setText(group
					.getAffiliationsCount() + "人");
		} else {
			exitBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
		}
			}
		});
			}
		}).start();

		// 清空群聊记录
		emptyMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				clearGroupHistory();

			}
		});
	}

	/**
	 * 删除并群退出群聊
	 * 
	 * @param view
	 */
	public void exitGroup(View view) {
		startActivityForResult(
				(new Intent(this, GroupChatSetActivity.class)), REQUEST_CODE_EXIT);

	}

	/**
	 * 解散群聊
	 * 
	 * @param view
	 */
	public void exitDeleteGroup(View view) {
		startActivityForResult(new Intent(this, GroupChatSetActivity.class)
				.putExtra("deleteToast", "确定要解散此群"), REQUEST_CODE_EXIT_DELETE);
	}

	/**
	 * 清空群聊天记录
	 */
	public void clearGroupHistory() {

		// The sheet reports its choice to onClick(int) and its cancel to onCancel; the title and
		// button text are set after it is shown.
		ActionSheet.showSheet(GroupChatSetActivity.this, this, this);
		ActionSheet.settitle("确认清空聊天记录");// 动态设置标题
		ActionSheet.setcontent("清空");// 动态设置按钮

	}

	/**
	 * 群组退出群
	 */
	private void exitGrop() {
		// Order matters: the local group is refreshed, the leaving notice is added to local
		// history and sent while the user is still a member, then the user leaves and the local
		// row is deleted.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 更新本地群组信息
					EMGroup g = EMGroupManager.getInstance()
							.getGroupFromServer(groupId);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(g);

					EMConversation conversation = EMChatManager.getInstance().getConversation(groupId);
					EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
					message.setChatType(EMMessage.ChatType.GroupChat);

					com.easemob.chat.TextMessageBody txtBody = new com.easemob.chat.TextMessageBody(UserUtils.getInstance(GroupChatSetActivity.this).getNickName() + "退出了群聊");
					message.addBody(txtBody);

					message.setAttribute("activity", true);
					message.setAttribute("invitetype", 7);
					// With the chat type set to GroupChat, the group id is the message's receiver.
					message.setReceipt(groupId);
					// Adding the message to the local conversation also makes the notice show in
					// this user's own history.
					conversation.addMessage(message);
					EMChatManager.getInstance().sendMessage(message);
					EMGroupManager.getInstance().exitFromGroup(groupId);
					deleSql(groupId);
					// 延迟发送退出广播并关闭界面
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// The handler belongs to the main thread, so this runs there one
							// second later: toast, the "exit_ixuehao" broadcast, then ChatActivity
							// and this screen are finished.
							Toast.makeText(GroupChatSetActivity.this, "删除并退出成功", Toast.LENGTH_SHORT).show();
							Intent s = new Intent("exit_ixuehao");
							sendBroadcast(s);
							AppManager.getAppManager().finishActivity(ChatActivity.class);
							AppManager.getAppManager().finishActivity();

						}
					}, 1000);


				} catch (final Exception e) {
					// Steps that succeeded before the failure are not undone; for example, if
					// sendMessage worked but exitFromGroup throws, the notice is already sent and
					// the user is still a member.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"退出群聊失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 解散群
	 */
	private void deleteGrop() {
		// Refreshes the local group from the server, disbands it, deletes the local row, then
		// closes ChatActivity and this screen on the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
                    EMGroup g = EMGroupManager.getInstance()
                            .getGroupFromServer(groupId);
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(g);
					EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
					deleSql(groupId);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(GroupChatSetActivity.this, "解散群聊成功", Toast.LENGTH_SHORT).show();
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									// This broadcast is sent one second after the screens were
									// finished, so it goes out after this activity has closed.
									Intent s = new Intent("receive_ixuehao");
									sendBroadcast(s);

								}
							}, 1000);

							AppManager.getAppManager().finishActivity(ChatActivity.class);
							AppManager.getAppManager().finishActivity();
						}
					});

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"解散群聊失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	// 返回
	public void back(View view) {
		// Both back paths report RESULT_OK to the caller before finishing.
		setResult(RESULT_OK);
		AppManager.getAppManager().finishActivity();

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		AppManager.getAppManager().finishActivity();

	}

	class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops it from holding a destroyed activity.
        instance = null;
    }

	@Override
	public void onClick(View v) {
		// Both buttons show a confirmation dialog first, and the server work starts only on
		// confirm.
		switch (v.getId()) {
		case R.id.clear_group: // exit group
			new SweetAlertDialog(GroupChatSetActivity.this, SweetAlertDialog.NORMAL_TYPE)
					.setCancelText("取消")
					.setConfirmText("确定")
					.setTitleText("确定删除并退出吗")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// exitGrop only starts a thread; the local row removal and the
							// success toast follow once the server calls have succeeded.
							exitGrop();
							sweetAlertDialog.dismiss();
						}
					}).show();

			
			break;
		case R.id.disband_group: // disband group
			new SweetAlertDialog(GroupChatSetActivity.this, SweetAlertDialog.NORMAL_TYPE)
					.setCancelText("取消")
					.setConfirmText("确定")
					.setTitleText("确定解散群聊吗")
					.showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					})
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// deleteGrop is asynchronous too, so the row is removed and success is
							// shown after the disband finishes.
							deleteGrop();
							sweetAlertDialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}

	}

	private void deleSql(String groupID) {

		// Finds rows by groupid and deletes only the first match, so extra rows with the same
		// groupid would remain; null or empty results return without deleting anything.
		List<GroupSqlEntity> lists = groupDao.find(
				new String[] { "id", "name", "groupid", "activityid",
						"groupimage", "grouptype" }, " groupid = ? ",
				new String[] { groupID }, null, null, null, null);
		if (lists == null || lists.size() == 0) {
			return;
		}
		groupDao.delete(lists.get(0).id);
	}

	/**
	 * Created while the activity is built on the main thread, so its messages run there: what 1
	 * carries the new name under key "s", what 2 means the rename failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 改变群名称
				group_chatset_name.setText(msg.getData().getString("s"));
				hideKeyboard();
			} else if (msg.what == 2) { // 修改失败
				hideKeyboard();
				showToast("更改名称失败");
			}
		};
	};


	// 改群聊名称
	private void changeGroup(final String s, final TextView textview) {
		// The server rename comes first; only if it succeeds is the local row updated and message
		// 1 sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().changeGroupName(groupId, s);
					// 更新sql信息
					List<GroupSqlEntity> lists = groupDao.find(
							new String[] { "id", "name", "groupid",
									"activityid", "groupimage", "grouptype" },
							" groupid = ? ", new String[] { groupId }, null,
							null, null, null);
					// Without a local row the server rename still counts as done, and a failed
					// local update is only logged, so both cases still report success through
					// message 1.
					if (lists != null && lists.size() > 0) {
						try {
							GroupSqlEntity groupUpdate = lists.get(0);
							groupUpdate.setName(s);
							groupDao.update(groupUpdate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 发到修改消息
					Message msg = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("s", s);
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (EaseMobException e) {

					e.printStackTrace();
					// 发到修改消息
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(int whichButton) {

		// Button 0 is taken as the confirm choice; any other value does nothing.
		switch (whichButton) {
		case 0:
			cp = ColaProgress.show(this, "正在清空", true, false, null);
			// This runs on the main thread between show and dismiss, so the progress dialog is
			// shown and closed within this one call.
			EMChatManager.getInstance().clearConversation(groupId);
			cp.dismiss();

			break;
		default:
			break;
		}

	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Does nothing when the soft input mode is already hidden or no view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 消息免打扰
	 */
	@Override
	public void onChange(SwitchButton sb, final boolean state) {
		// state true blocks the group's messages and false unblocks them; a failure is only
		// logged, so the switch keeps its new position even if the server call fails.
		if (sb.getId() == R.id.group_chatset_screen) {
			new Thread(new Runnable() {
				public void run() {
			if (!state) {
				try {
					EMGroupManager.getInstance().unblockGroupMessage(groupId);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			} else {
				try {
					EMGroupManager.getInstance().blockGroupMessage(groupId);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
				}
			}).start();

		}

	}
}
