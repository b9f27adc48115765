package io.github.evmefen.havingablast.client;

/** Extra motion state of primed TNT, read by the client. */
public interface TntMotion {
    /**
     * The havingablast$ prefix keeps these names apart from the implementing class's own members.
     */
    float havingablast$bang(float ms);

    float havingablast$seen(float ms);

    float havingablast$blockedAt(boolean horizontal, float ms);

    float havingablast$dyPrev();

    int havingablast$landTick();

    float havingablast$impact();
}
