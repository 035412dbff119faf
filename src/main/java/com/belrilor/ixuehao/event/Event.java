/*
 * Payload classes that screens post and receive over EventBus; a subscriber chooses which ones it
 * handles by the parameter type of its onEvent methods, so the nested class itself identifies the
 * event. Payloads are set once in the constructor and only read afterwards, except
 * UpdateMessageEvent, which has a setter and starts with a null name. Several events carry live
 * views (TextView, SwipeLayout, View) taken from the row that fired them, so the receiver can
 * change that exact row on screen.
 */
package com.belrilor.ixuehao.event;

import java.util.List;

import android.view.View;
import android.widget.TextView;

import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.SiteSearchUsersEntity;
import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.database.model.User;
import com.daimajia.swipe.SwipeLayout;

/**
 * EventBus 在各界面之间传递的事件
 */
public class Event {

	/** 用户资料已更新 */
	public static class UpdateUserEvent {
		/**
		 * The edited profile; MyInformationActivity fills it by parsing the whole save response
		 * into a UserBean.
		 */
		private final UserBean user;

		public UpdateUserEvent(UserBean user) {
			this.user = user;
		}

		public UserBean getUser() {
			return user;
		}
	}

	/** 侧滑菜单忽略此控件的滑动 */
	public static class addIngoreViewEvent {
		/**
		 * Reference to the view the side menu must ignore; the receiver works on this same
		 * instance.
		 */
		private final View view;

		public addIngoreViewEvent(View view) {
			this.view = view;
		}

		public View getView() {
			return view;
		}
	}

	/** 打开/关闭侧滑菜单 */
	public static class ToggleSwift {
	}

	/** 刷新未读消息数 */
	public static class UpdateUnread {
	}

	/** 切换主界面的标签页 */
	public static class ToActivityEvent {
		/**
		 * Index of the tab to show; this class does not check its range.
		 */
		private final int item;

		public ToActivityEvent(int item) {
			this.item = item;
		}

		public int getItem() {
			return item;
		}
	}

	/** 校准得到的用户信息 */
	public static class CheckUserEvent {
		/**
		 * The list reference from the sender is stored as is, not copied, so later changes by the
		 * sender show up here too.
		 */
		private final List<User> list;

		public CheckUserEvent(List<User> list) {
			this.list = list;
		}

		public List<User> getList() {
			return list;
		}
	}

	/** 校准得到的好友关系 */
	public static class CheckFollowEvent {
		/**
		 * Stored as given, like CheckUserEvent; each Follow keeps its own version and type for the
		 * receiver to compare.
		 */
		private final List<Follow> list;

		public CheckFollowEvent(List<Follow> list) {
			this.list = list;
		}

		public List<Follow> getList() {
			return list;
		}
	}

	/** 刷新消息列表；改了群名时带着新群名 */
	public static class UpdateMessageEvent {
		/**
		 * No constructor sets it, so it is null unless setName is called before posting; a null
		 * name means refresh without a rename.
		 */
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/** 选中了学校 */
	public static class SchoolEvent {
		/**
		 * School name picked in SchoolActivity; CompleteActivity copies it into its school field
		 * and into the school TextView.
		 */
		private final String name;

		public SchoolEvent(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/** 评论帖子 */
	public static class ChatPostsEvent {
		/**
		 * The post and a TextView from the tapped row travel together, so the handler can change
		 * that view directly.
		 */
		private final PostsDetailsEntity posts;
		private final TextView chatTv;

		public ChatPostsEvent(PostsDetailsEntity posts, TextView chatTv) {
			this.posts = posts;
			this.chatTv = chatTv;
		}

		public PostsDetailsEntity getPosts() {
			return posts;
		}

		public TextView getChatTv() {
			return chatTv;
		}
	}

	/** 转发帖子 */
	public static class ForwardPostsEvent {
		/**
		 * Same shape as ChatPostsEvent: the post plus a view from the tapped row.
		 */
		private final PostsDetailsEntity posts;
		private final TextView forwardTv;

		public ForwardPostsEvent(PostsDetailsEntity posts, TextView forwardTv) {
			this.posts = posts;
			this.forwardTv = forwardTv;
		}

		public PostsDetailsEntity getPosts() {
			return posts;
		}

		public TextView getForwardTv() {
			return forwardTv;
		}
	}

	/** 帖子的更多操作 */
	public static class PostsOptionEvent {
		private final PostsDetailsEntity posts;
		/**
		 * Named forwardTv as in ForwardPostsEvent; it holds whatever TextView the sender passes.
		 */
		private final TextView forwardTv;

		public PostsOptionEvent(PostsDetailsEntity posts, TextView forwardTv) {
			this.posts = posts;
			this.forwardTv = forwardTv;
		}

		public PostsDetailsEntity getPosts() {
			return posts;
		}

		public TextView getForwardTv() {
			return forwardTv;
		}
	}

	/** 显示/隐藏页头 */
	public static class ShowOrHideHeadEvent {
		/**
		 * true asks receivers to show the header, false to hide it.
		 */
		private final boolean show;

		public ShowOrHideHeadEvent(boolean show) {
			this.show = show;
		}

		public boolean isShow() {
			return show;
		}
	}

	/** 退出活动（报名列表中的某一行） */
	public static class ExitActivityEvent {
		/**
		 * Row position in the list plus that row's SwipeLayout, so the handler can act on the item
		 * at that position and on the same swiped row.
		 */
		private final int position;
		private final SwipeLayout swipeLayout;

		public ExitActivityEvent(int position, SwipeLayout swipeLayout) {
			this.position = position;
			this.swipeLayout = swipeLayout;
		}

		public int getPosition() {
			return position;
		}

		public SwipeLayout getSwipeLayout() {
			return swipeLayout;
		}
	}

	/** 关注关系的点击 */
	public static class RelativeEvent {
		/**
		 * All five values are supplied by the sender for one tapped row: relative is an int code,
		 * phone and position identify the user and the row, and sign is a view in that row.
		 */
		private final int relative;
		private final String phone;
		private final int position;
		private final SiteSearchUsersEntity user;
		private final View sign;

		public RelativeEvent(int relative, String phone, int position, SiteSearchUsersEntity user, View sign) {
			this.relative = relative;
			this.phone = phone;
			this.position = position;
			this.user = user;
			this.sign = sign;
		}

		public int getRelative() {
			return relative;
		}

		public String getPhone() {
			return phone;
		}

		public int getPosition() {
			return position;
		}

		public SiteSearchUsersEntity getUser() {
			return user;
		}

		public View getSign() {
			return sign;
		}
	}

	/** 关注数/粉丝数变化 */
	public static class AttenAndFansEvent {
		/**
		 * type selects which counter changed; count is passed as given, so whether it is a total
		 * or a difference is up to the sender.
		 */
		private final int type;
		private final int count;

		public AttenAndFansEvent(int type, int count) {
			this.type = type;
			this.count = count;
		}

		public int getType() {
			return type;
		}

		public int getCount() {
			return count;
		}
	}

	/** 空事件 */
	public static class NoEvent {
	}

	/** 报名/退出活动 */
	public static class UpdateActivityEvent {
		/**
		 * Paired with the activity id so receivers can find the matching item.
		 */
		private final boolean join;
		private final int id;

		public UpdateActivityEvent(boolean join, int id) {
			this.join = join;
			this.id = id;
		}

		public boolean getJoin() {
			return join;
		}

		public int getId() {
			return id;
		}
	}

	/** 帖子置顶状态变化 */
	public static class UpdateTopPosts {
		/**
		 * Post id plus its new pinned state.
		 */
		private final int id;
		private final boolean top;

		public UpdateTopPosts(int id, boolean top) {
			this.id = id;
			this.top = top;
		}

		public int getId() {
			return id;
		}

		public boolean isTop() {
			return top;
		}
	}

	/** 群名称已修改 */
	public static class GroupNameEvent {
		/**
		 * Group id travels with the new name and member count so receivers can match the change to
		 * the right group.
		 */
		private final String name;
		private final String groupId;
		private final int count;

		public GroupNameEvent(String name, String groupId, int count) {
			this.name = name;
			this.groupId = groupId;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		public String getGroupId() {
			return groupId;
		}

		public int getCount() {
			return count;
		}
	}

	/** 群详情（名称、人数） */
	public static class GroupDetailsEvent {
		/**
		 * Name and member count, without a group id.
		 */
		private final String name;
		private final int count;

		public GroupDetailsEvent(String name, int count) {
			this.name = name;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		public int getCount() {
			return count;
		}
	}

	/** 删除标签 */
	public static class DeleteLabelEvent {
		/**
		 * Same position-plus-SwipeLayout shape as ExitActivityEvent, used for a label list.
		 */
		private final int position;
		private final SwipeLayout swipeLayout;

		public DeleteLabelEvent(int position, SwipeLayout swipeLayout) {
			this.position = position;
			this.swipeLayout = swipeLayout;
		}

		public int getPosition() {
			return position;
		}

		public SwipeLayout getSwipeLayout() {
			return swipeLayout;
		}
	}

	/** 发表了评论 */
	public static class CommentEvent {
	}

	/** 活动已修改 */
	public static class ChangeActivityEvent {
		/**
		 * The edited details object exactly as the sender holds it.
		 */
		private final ActivityDetailsBean data;

		public ChangeActivityEvent(ActivityDetailsBean data) {
			this.data = data;
		}

		public ActivityDetailsBean getData() {
			return data;
		}
	}
}
