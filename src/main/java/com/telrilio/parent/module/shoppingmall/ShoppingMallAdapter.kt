/*
 * Builds each row from the item_shopping_mall layout and passes the mall type given at
 * construction to every ProductViewHolder.
 */
package com.telrilio.parent.module.shoppingmall

import android.view.ViewGroup

import com.telrilio.parent.R
import com.telrilio.parent.module.shoppingmall.bean.ProductInfo
import com.melmemex.widget.BaseRecyclerAdapter

class ShoppingMallAdapter(val shoppingMallType: String) : BaseRecyclerAdapter<ProductInfo, ProductViewHolder>() {

    override fun onViewHolderCreate(parent: ViewGroup, viewType: Int): ProductViewHolder {
        return ProductViewHolder(R.layout.item_shopping_mall, parent, shoppingMallType)
    }
}
