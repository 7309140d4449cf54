package ipa.object;

/**
 * An account as the API lists it. Users are the same user when their pk is the same, so list
 * lookups and map keys match any copy of a user, a Ghost included.
 */
public class User {

    protected Long pk;
    protected String username;
    protected String full_name;
    protected String profile_pic_url;
    protected boolean is_private;

    public Long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public boolean getIs_private() {
        return is_private;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        return pk != null ? pk.equals(user.pk) : user.pk == null;
    }

    @Override
    public int hashCode() {
        return pk != null ? pk.hashCode() : 0;
    }
}
