/*
 * Request codes shared by the job screens, pairing each startActivityForResult call with the
 * branch in onActivityResult that handles its result.
 */
package com.belrilor.ixuehao.activity.job;

public class JobConst {
    // 兼职申请职位
    public static final int PARTTIME_APPLY_REQUESTCODE = 1003;
    public static final int PARTTIME_CITY_RQUESTCODE = 1001;
    public static final int FULLTIME_CITY_RQUESTCODE = 1002;
    // 全职申请职位
    public static final int FULLTIME_APPLY_REQUESTCODE = 1004;
    // 修改简历
    public static final int FULLTIME_UPDATERESUME_REQUESTCODE = 1005;
    // 进入全职搜索结果
    public final static int FULLTIME_RESEARCH = 1006;
}
