package info.renmeren.bdbmember.retrofit;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Turns a response that could not be handled into an APIError with its HTTP status. The message
 * is the "Message" of the error body when the server sent one in its usual envelope; otherwise
 * there is none, and APIError shows its general text. It never throws.
 */
public class ErrorUtils {

    public static APIError parseError(Response<?> response) {
        if (response == null) {
            return new APIError(0, null);
        }
        String message = null;
        try {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                Converter<ResponseBody, CommonResponse> converter = RestClient.getRetrofit()
                        .responseBodyConverter(CommonResponse.class, new Annotation[0]);
                CommonResponse body = converter.convert(errorBody);
                if (body != null) {
                    message = body.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new APIError(response.code(), message);
    }
}
