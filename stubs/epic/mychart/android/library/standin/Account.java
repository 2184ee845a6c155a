// Part of the WPAPI stand-in: an account of the stand-in's data file (accounts.json), read by Gson.
package epic.mychart.android.library.standin;

import com.google.gson.Gson;

import epic.mychart.android.library.api.shared.IWPPerson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class Account implements IWPPerson {
    String username;
    String password;
    String accountId;

    static Account find(String username) {
        try (Reader reader = new InputStreamReader(Account.class.getResourceAsStream("accounts.json"),
                StandardCharsets.UTF_8)) {
            for (Account account : new Gson().fromJson(reader, Account[].class)) {
                if (account.username.equalsIgnoreCase(username)) {
                    return account;
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getAccountId() {
        return accountId;
    }
}
