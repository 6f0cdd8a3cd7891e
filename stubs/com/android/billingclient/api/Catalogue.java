// Part of the Play Billing stand-in: the product details it answers with, read from catalogue.txt
// beside this file (a classpath resource, copied there by pom.xml). A product not listed gets none.
package com.android.billingclient.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Play Billing gets product details from the Play Store. Here each lookup rereads catalogue.txt
 * and takes the first line matching both id and type.
 */
final class Catalogue {

    /** One catalogue line: a product the stand-in has details for. */
    static final class Product implements ProductDetails {
        final String productId;
        private final String type;
        private final String price;
        private final String offerToken;

        Product(String productId, String type, String price, String offerToken) {
            this.productId = productId;
            this.type = type;
            this.price = price;
            this.offerToken = offerToken;
        }

        @Override
        public String getProductType() {
            return type;
        }

        @Override
        public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
            if (!BillingClient.ProductType.SUBS.equals(type)) return null;
            PricingPhase phase = () -> price;
            PricingPhases phases = () -> Collections.singletonList(phase);
            // Each subscription gets exactly one offer with one pricing phase, whereas Play
            // Billing can list several offers and phases for one product.
            return Collections.singletonList(new SubscriptionOfferDetails() {
                @Override
                public String getOfferToken() {
                    return offerToken;
                }

                @Override
                public PricingPhases getPricingPhases() {
                    return phases;
                }
            });
        }

        @Override
        public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
            return BillingClient.ProductType.INAPP.equals(type) ? () -> price : null;
        }
    }

    private Catalogue() {
    }

    /** The listed product with this id and type, or null. */
    static Product find(String productId, String type) {
        for (Product p : read()) {
            if (p.productId.equals(productId) && p.type.equals(type)) return p;
        }
        return null;
    }

    private static List<Product> read() {
        List<Product> products = new ArrayList<>();
        InputStream file = Catalogue.class.getResourceAsStream("catalogue.txt");
        if (file == null) throw new IllegalStateException("billing stand-in: catalogue.txt not on the classpath");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(file, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|");
                products.add(new Product(f[0].trim(), f[1].trim(), f[2].trim(), f.length > 3 ? f[3].trim() : null));
            }
        } catch (IOException e) {
            throw new IllegalStateException("billing stand-in: catalogue.txt unreadable", e);
        }
        return products;
    }
}
