package net.minecraft.world.damagesource;

/** Stand-in for what hurt something: its kind's message id, such as "badRespawnPoint" for a bed or respawn anchor going off. */
public class DamageSource {
    private final String msgId;

    public DamageSource(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }
}
