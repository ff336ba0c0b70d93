/*
 * Keeps the logged-in accounts as one Gson JSON array under "users" and the current account's uid
 * under "current". Every read parses the stored JSON again, so the lists it returns are fresh
 * copies that change nothing until saveUserInfo writes them back. init must run before
 * getInstance, which returns null until then.
 */
package com.obsalio.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsalio.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

/** 已登录账户列表及当前账户, 以 Gson JSON 存于 SharedPreferences "7477_accounts" */
public final class AccountManager {
    private static AccountManager instance;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private AccountManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("7477_accounts", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AccountManager(context);
    }

    public static AccountManager getInstance() {
        return instance;
    }

    public List<UserInfo> getSavedUsers() {
        List<UserInfo> users = gson.fromJson(prefs.getString("users", "[]"),
                new TypeToken<List<UserInfo>>() {}.getType());
        // Gson returns null for an empty stored string, so callers always get a list.
        return users == null ? new ArrayList<UserInfo>() : users;
    }

    public UserInfo getCurrentUser() {
        // Yields null when there is no current account or when its uid is not in the saved list.
        String uid = prefs.getString("current", null);
        if (uid != null) {
            for (UserInfo user : getSavedUsers()) {
                if (uid.equals(user.getUid())) return user;
            }
        }
        return null;
    }

    /** Replaces any saved account with the same uid and makes this one current. */
    public void saveUserInfo(UserInfo user) {
        List<UserInfo> users = getSavedUsers();
        // Walking backwards means each removal does not shift entries that are still to be
        // checked, so every duplicate uid is dropped.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUid().equals(user.getUid())) users.remove(i);
        }
        // The newest account goes first, so the list runs from most recent to oldest.
        users.add(0, user);
        // apply() writes in the background; later reads in this process already see the new
        // values.
        prefs.edit().putString("users", gson.toJson(users)).putString("current", user.getUid()).apply();
    }

    public void clearCurrentUser() {
        // Only the current marker is removed; the account stays in the saved list.
        prefs.edit().remove("current").apply();
    }
}
