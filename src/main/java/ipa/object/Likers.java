/*
 * An API answer that carries a post's likers as a user list.
 */
package ipa.object;

import java.util.List;

public class Likers extends Response {

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
