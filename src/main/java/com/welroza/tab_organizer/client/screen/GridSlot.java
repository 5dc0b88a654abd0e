/*
 * Records one grid slot's global index, page position, page number and coordinates.
 */
package com.welroza.tab_organizer.client.screen;

public record GridSlot(
        int globalIndex,
        int pageIndex,
        int pageNumber,
        int x,
        int y
) {}
