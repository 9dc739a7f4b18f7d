/*
 * Bridges Firebase sign-in changes into a coroutine producer. Each auth-state callback passes the
 * current user, which is null when no one is signed in, to forwardAuthState together with the
 * stored ProducerScope.
 */
package app.callbacks;

import com.google.firebase.auth.FirebaseAuth;

import kotlinx.coroutines.channels.ProducerScope;

public final class AuthStateForwarder implements FirebaseAuth.AuthStateListener {
    public final int kind;
    public final ProducerScope target;

    public AuthStateForwarder(ProducerScope scope, int kind) {
        this.kind = kind;
        this.target = scope;
    }

    /**
     * Uses kind 0, which takes the first switch branch.
     */
    public AuthStateForwarder(ProducerScope sink) {
        this(sink, 0);
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        // Both branches make the same forwardAuthState call, so the value of kind does not change
        // what is sent.
        switch (this.kind) {
            case 0:
                ProducerScope scope = this.target;
                AuthStateFlowKt.forwardAuthState(scope, firebaseAuth.getCurrentUser());
                return;
            default:
                AuthStateFlowKt.forwardAuthState(this.target, firebaseAuth.getCurrentUser());
        }
    }

}
