/*
 * A plain mutable IChatUser holding a member's id, e-mail and full name. The no-argument
 * constructor leaves all three null. The two-argument constructor leaves the e-mail null.
 */
package org.chat21.android.core.users.models;

public class ChatUser implements IChatUser {

    private String id;
    private String email;
    private String fullName;

    public ChatUser() {
    }

    public ChatUser(String id, String fullName) {
        this.id = id;
        this.fullName = fullName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public String toString() {
        // Null fields are printed as the text null inside the quotes.
        return "ChatUser{" +
                "id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", fullName='" + fullName + '\'' +
                '}';
    }
}
