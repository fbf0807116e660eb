package com.evleto.android.core.model;

import java.io.Serializable;

/**
 * The signed-in customer, or a guest before signing in.
 */
public class User implements Serializable {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    private String addressId;
    private String googleClientId;
    private int flags;
    private boolean guest;

    /**
     * A guest, known by the id the app gave it until it signs in.
     */
    public static User guest(String id) {
        User user = new User();
        user.id = id;
        user.guest = true;
        return user;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isGuest() {
        return guest;
    }

    /**
     * A user is logged in once the platform gave it an id and it is no guest.
     */
    public boolean isLoggedIn() {
        return id != null && !guest;
    }
}
