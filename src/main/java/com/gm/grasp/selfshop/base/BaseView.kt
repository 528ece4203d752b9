/*
 * A view contract exposing a read-write presenter of type P.
 */
package com.gm.grasp.selfshop.base

interface BaseView<P> {
    var presenter: P
}
