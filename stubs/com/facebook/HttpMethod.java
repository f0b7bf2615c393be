// Stand-in for the Facebook login SDK: the HTTP methods of a Graph request.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
