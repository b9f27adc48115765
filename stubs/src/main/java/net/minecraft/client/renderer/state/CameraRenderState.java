package net.minecraft.client.renderer.state;

/** Stand-in for what a frame keeps of the camera, handed to each entity renderer's draw. */
public class CameraRenderState {
}
