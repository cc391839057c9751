package org.chat21.android.core.users.models;

/**
 * A chat member. The id is the member's Firebase uid.
 */
public interface IChatUser {

    String getId();

    void setId(String id);

    String getEmail();

    void setEmail(String email);

    String getFullName();

    void setFullName(String fullName);
}
