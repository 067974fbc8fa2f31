// Stand-in for Minecraft's MultiBufferSource (host code, not served here): the host hands it in.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
