package com.belrilor.ixuehao.jobs.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.database.model.User;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;

/**
 * E19: the first main screen of a month calibrates the local follow/user cache: new follows and fans are stored,
 * a follow cancelled elsewhere is dropped, a user whose profile changed is updated.
 */
@RunWith(AppTestRunner.class)
public class E19CalibrationTest {

    private static final String A = "13919000001", B = "13919000002", C = "13919000003", D = "13919000004";

    @Test
    public void calibrateTheLocalCache() {
        AppHost.registerUser(A, "secret1", "小明", "北京大学");
        AppHost.registerUser(B, "secret2", "小刚", "北京大学");
        AppHost.registerUser(C, "secret3", "小红", "清华大学");
        AppHost.registerUser(D, "secret4", "小丽", "清华大学");
        // what the cache of an earlier run holds: A follows D, C under an old name
        Follow old = new Follow();
        old.setFrom_phone(A);
        old.setTo_phone(D);
        old.setVersion("1");
        old.setType("follow");
        old.save();
        User c = new User();
        c.setPhone(C);
        c.setVersion("1");
        c.setNickname("旧名字");
        c.save();
        // meanwhile on the server: B follows A, A follows C, A unfollowed D, C renamed
        follow(B, A);
        follow(A, C);
        follow(A, D);
        AppHost.http("DELETE", "/user/" + A + "/follows?follow_phone=" + D, null);
        AppHost.http("PUT", "/user/" + C, "{\"nickname\":\"小红花\"}");

        AppHost host = new AppHost();
        host.signIn(A, "secret1");
        host.until(() -> has(B, A) && has(A, C) && !has(A, D)
                && "小红花".equals(DataSupport.where("phone = ?", C).find(User.class).get(0).getNickname()));
        List<User> users = DataSupport.where("phone = ?", C).find(User.class);
        assertEquals(1, users.size());
        assertTrue(Long.parseLong(users.get(0).getVersion()) > 1);
    }

    private static void follow(String from, String to) {
        AppHost.http("POST", "/user/follow", "{\"from_phone\":\"" + from + "\",\"to_phone\":\"" + to + "\"}");
    }

    private static boolean has(String from, String to) {
        return !DataSupport.where("from_phone = ? and to_phone = ?", from, to).find(Follow.class).isEmpty();
    }
}
