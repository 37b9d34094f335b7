/*
 * Starts an upload in the scope it was invoked in. create stores that scope, and invokeSuspend
 * launches ImageUploadTask on Dispatchers.getIO() there and returns. Because the upload is
 * launched in that scope, it becomes a child job, so cancelling the scope also cancels the upload.
 */
package app.audio;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import java.util.Map;
import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Launches ImageUploadTask as a child of the starting scope and returns without waiting. It never
 * answers the result itself.
 */
public final class PrepareSaveCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String chatId;
    public final Map tokenJson;
    public final OssPlugin plugin;
    public final String objectName;

    public final String imagePath;
    /**
     * Set only by create from the value the coroutine machinery passes. invokeSuspend casts it to
     * CoroutineScope, so it must be set before invokeSuspend runs, which invoke ensures by calling
     * create first.
     */
    public Object scope;

    public PrepareSaveCoroutine(String objectName, String imagePath, Map tokenJson, OssPlugin plugin, String chatId, MethodChannel.Result result, Continuation continuation) {
        super(2, continuation);
        this.objectName = objectName;
        this.imagePath = imagePath;
        this.tokenJson = tokenJson;

        this.plugin = plugin;
        this.chatId = chatId;

        this.result = result;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        PrepareSaveCoroutine saveCoroutine = new PrepareSaveCoroutine(this.objectName, this.imagePath, this.tokenJson, this.plugin, this.chatId, this.result, continuation);
        // Without this assignment the new instance would hold a null scope when invokeSuspend
        // launches the upload.
        saveCoroutine.scope = scope;
        return saveCoroutine;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PrepareSaveCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        // Rethrows first if the coroutine was resumed with a failure, so no upload is started in
        // that case.
        ResultKt.throwOnFailure(value);
        // Values are forwarded unchanged in constructor order, and the result goes to
        // ImageUploadTask along with them.
        BuildersKt.launch((CoroutineScope) this.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ImageUploadTask(this.objectName, this.imagePath, this.tokenJson, this.plugin, this.chatId, this.result));
        // Returns without waiting for the upload, so this coroutine finishes before the upload
        // does.
        return Unit.INSTANCE;
    }
}
