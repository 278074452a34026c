// Stand-in for Kalle's Converter: turns a Response into a SimpleResponse.
package com.yanzhenjie.kalle.simple;

import com.yanzhenjie.kalle.Response;
import java.lang.reflect.Type;

public interface Converter {
    <S, F> SimpleResponse<S, F> convert(Type sType, Type fType, Response response, boolean netData) throws Exception;
}
