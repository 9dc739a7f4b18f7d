package app.callbacks;

import channels.ProducerScope;

import com.google.firebase.auth.FirebaseAuth;

public final class AuthStateForwarder implements FirebaseAuth.a_2 {
    public final int kind;
    public final ProducerScope target;

    public AuthStateForwarder(ProducerScope scope, int kind) {
        this.kind = kind;
        this.target = scope;
    }

    @Override
    public final void a(FirebaseAuth firebaseAuth) {
        // Both kinds send the same FirebaseAuth field to the target, so kind does not change what
        // is forwarded.
        switch (this.kind) {
            case 0:
                ProducerScope scope = this.target;
                scope.trySend(firebaseAuth.f);
                return;
            default:
                this.target.trySend(firebaseAuth.f);
        }
    }

}
