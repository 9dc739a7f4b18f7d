/*
 * Runs one of three actions chosen by type. Type 0 hands a new type 1 task to owner.b.execute.
 * Type 1 calls owner.b() only when the stored timestamp still equals owner.h. Any other type
 * passes the timestamp to S on the listener held in owner.b.
 */
package app.camera;

import app.camera.b1_2;

/** Runnable that passes a stored timestamp to its owner, selected by {@code type}. */
public final class DelayedTask implements Runnable {

    public final int type;

    public final Object owner;

    public final long timestamp;

    @Override
    public final void run() {
        switch (type) {
            case 0 : {
                b1_2 owner = (b1_2) this.owner;
                long timestamp = this.timestamp;
                owner.b.execute(new DelayedTask(owner, timestamp, 1));
                return;
            }
            case 1 : {
                b1_2 owner = (b1_2) this.owner;
                // When owner.h no longer equals the stored value, the task ends without acting.
                if (timestamp == owner.h) {
                    owner.b();
                }
                return;
            }
            default : {
                com.google.android.exoplayer2.audio.c_2.a_2 owner =
                        (com.google.android.exoplayer2.audio.c_2.a_2) this.owner;
                long timestamp = this.timestamp;
                com.google.android.exoplayer2.audio.c_2 listener = owner.b;
                listener.S(timestamp);
                return;
            }
        }
    }

    public DelayedTask(com.google.android.exoplayer2.audio.c_2.a_2 owner, long timestamp) {
        this.type = 2;
        this.owner = owner;
        this.timestamp = timestamp;
    }

    /**
     * p is stored as type unchanged, so 0 and 1 select the b1_2 branches.
     */
    public DelayedTask(b1_2 owner, long submittedTaskId, int p) {
        this.type = p;
        this.owner = owner;
        this.timestamp = submittedTaskId;
    }
}
