/* Stand-in for Facebook's SDK (its sign-in and Graph servers are not here): a Graph request's method. */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
