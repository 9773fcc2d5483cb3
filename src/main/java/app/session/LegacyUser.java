package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * Old Firebase User
 */
public final class LegacyUser {
    public final String uid;
    public final String providerId;
    public final String email;
    public final String phone;
    /**
     * Unlike the other fields this one is mutable, yet equals and hashCode include it, so changing
     * it while the object sits in a hashed collection makes it unfindable.
     */
    public boolean signInForDeletion; // sign-in used for user delete authentication

    /**
     * Old Firebase User
     */
    public LegacyUser(String uid, String providerId, String email, String phone, boolean signInForUserDeleteAuthentication) {
        Intrinsics.checkNotNullParameter(uid, "uid");
        Intrinsics.checkNotNullParameter(providerId, "providerId");
        this.uid = uid;
        this.providerId = providerId;
        this.email = email;
        this.phone = phone;
        this.signInForDeletion = signInForUserDeleteAuthentication;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LegacyUser) {
                LegacyUser user = (LegacyUser) other;
                if (Intrinsics.areEqual(this.uid, user.uid) && Intrinsics.areEqual(this.providerId, user.providerId) && Intrinsics.areEqual(this.email, user.email) && Intrinsics.areEqual(this.phone, user.phone) && this.signInForDeletion == user.signInForDeletion) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.uid;
        // Fields are folded as 31 * hash + next, in the order equals compares them, with null
        // counting as 0; uid "a" and providerId "b" give (97 * 31 + 98) * 31 = 96255 before email
        // is added.
        int result = ((value != null ? value.hashCode() : 0) * 31 + (this.providerId != null ? this.providerId.hashCode() : 0)) * 31;
        value = this.email;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.phone;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        boolean flag = this.signInForDeletion;
        int hash = result + (flag ? 1 : 0);
        return hash;
    }

    @Override
    public String toString() {
        // The printed names differ from the class and field names, so search logs for
        // OldFirebaseUser and signInForUserDeleteAuthentication.
        return "OldFirebaseUser(uid=" + this.uid + ", providerId=" + this.providerId + ", email=" + this.email + ", phone=" + this.phone + ", signInForUserDeleteAuthentication=" + this.signInForDeletion + ")";
    }
}
