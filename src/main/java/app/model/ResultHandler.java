/*
 * One-argument callback adapter whose kind picks its behaviour. Kind 0 casts the argument to
 * MessageInbox, passes it to the wrapped function and returns Unit, which is how
 * ActivityLaunchAction uses it. Any other kind maps a Throwable through the function and returns
 * either the mapped throwable or null.
 */
package app.model;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ResultHandler extends Lambda implements Function1
{
    public final int kind;

    public final Function1 function;

    public ResultHandler(int kind, Function1 callback)
    {
        super(1);

        this.kind = kind;
        this.function = callback;
    }

    @Override
    public final Object invoke(final Object argument)
    {
        switch (this.kind)
        {
            case 0 ->
            {
                MessageInbox inbox = (MessageInbox) argument;

                this.function.invoke(inbox);

                return Unit.INSTANCE;
            }

            default ->
            {
                Throwable cause = (Throwable) argument;
                Object result;

                try
                {
                    // If the function returns null or something that is not a Throwable, the cast
                    // or a getMessage call throws inside the try, and the catch turns that into a
                    // null result.
                    Throwable mapped = (Throwable) this.function.invoke(cause);
                    result = mapped;

                    // Only keep the mapped throwable if it carries the original message.
                    if (!Intrinsics.areEqual(cause.getMessage(), mapped.getMessage()) && !Intrinsics.areEqual(mapped.getMessage(), cause.toString()))
                    {
                        // For a cause of IOException("x"), a mapped message of "x" or
                        // "java.io.IOException: x" is kept, and any other message yields null.
                        result = null;
                    }
                }
                catch (Throwable e)
                {
                    result = ResultKt.createFailure(e);
                }

                return (Throwable) (!(result instanceof Result.Failure) ? result : null);
            }
        }
    }
}
