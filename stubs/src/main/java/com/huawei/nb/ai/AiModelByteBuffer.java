/*
 * Stand-in for the platform data service's loaded model contents.
 */
package com.huawei.nb.ai;

import java.nio.ByteBuffer;

public class AiModelByteBuffer {
    private final ByteBuffer byteBuffer;

    public AiModelByteBuffer(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }
}
