package com.yahoo.uda.yi13n;

/**
 * Errors handed to the YI13N callbacks; success is null.
 */
public enum YI13NError {
    ERR_NETWORK,
    ERR_YI13N_NOT_INITIALIZED,
    ERR_BC_NOT_AVAILABLE,
    ERR_BC_INVALID_FORMAT,
    ERR_BC_MATCH_NOTFOUND,
    ERR_UNKNOWN
}
