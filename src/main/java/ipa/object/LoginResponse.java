package ipa.object;

/**
 * Answer of a login: the logged-in user, or the two-factor details when a code is needed first.
 */
public class LoginResponse extends Response {

    private User logged_in_user;
    private TwoFactorInfo two_factor_info;

    public User getLogged_in_user() {
        return logged_in_user;
    }

    public TwoFactorInfo getTwo_factor_info() {
        return two_factor_info;
    }

    public static class TwoFactorInfo {
        private String two_factor_identifier;

        public String getTwo_factor_identifier() {
            return two_factor_identifier;
        }
    }
}
