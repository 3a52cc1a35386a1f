// Stand-in for the remote services the app calls besides Parse: the Shopify Storefront GraphQL API
// (POST /api/graphql, executed with the npm `graphql` engine over catalogue.json) and the REST services
// InstantSearch+, Simplistic wish list, Yotpo and Stamped (served under /<original host>/...), plus
// placeholder images (/img/*.png) and plain pages (checkout web URLs, order status, size guide, ...).
// All state (customers, tokens, checkouts, payments, orders, wish lists) lives in memory.
const http = require('http'), fs = require('fs'), zlib = require('zlib'), crypto = require('crypto');
const { buildSchema, graphql } = require('graphql');
const cat = JSON.parse(fs.readFileSync(__dirname + '/catalogue.json', 'utf8'));
const PORT = +(process.env.PORT || 4000), BASE = `http://localhost:${PORT}`;

const b64 = s => Buffer.from(s).toString('base64');
const gid = (t, n) => b64(`gid://shopify/${t}/${n}`);
const ungid = s => { // base64 gid (or a plain gid) -> {type, id}
  const d = String(s).startsWith('gid://') ? String(s) : Buffer.from(String(s), 'base64').toString();
  const m = /^gid:\/\/shopify\/(\w+)\/([^?/]+)/.exec(d);
  return m ? { type: m[1], id: m[2] } : null;
};
const money = n => (Math.round(n * 100) / 100).toFixed(2);
const img = name => `${BASE}/img/${name}.png`;
const now = () => new Date().toISOString();
const err = (message, ...field) => ({ field: field.length ? field : null, message });

// ---- catalogue indexes and in-memory state
const products = new Map(cat.products.map(p => [String(p.id), p]));
const variants = new Map(); cat.products.forEach(p => p.variants.forEach(v => variants.set(String(v.id), { v, p })));
const collections = new Map(cat.collections.map(c => [String(c.id), c]));
const customers = cat.customers.map(c => ({ ...c, addresses: [...c.addresses], orders: [...c.orders] }));
const orders = new Map(); customers.forEach(c => c.orders.forEach(o => orders.set(String(o.id), o)));
const addresses = new Map(); customers.forEach(c => c.addresses.forEach(a => addresses.set(String(a.id), a)));
const tokens = new Map(cat.tokens.map(t => [t.accessToken, t]));
const checkouts = new Map(), payments = new Map(), wishlists = new Map();
let seq = 1000; // ids of new customers, checkouts, payments, orders
let orderNumber = Math.max(...[...orders.values()].map(o => o.number)) + 1;

// ---- connections: cursor = base64("cursor:<index in the ordered list>")
function conn(list, a = {}, view = x => x) {
  const l = a.reverse ? [...list].reverse() : list;
  const start = a.after ? +Buffer.from(a.after, 'base64').toString().split(':')[1] + 1 : 0;
  const end = Math.min(l.length, start + (a.first ?? l.length));
  const edges = l.slice(start, end).map((x, i) => ({ cursor: b64(`cursor:${start + i}`), node: view(x) }));
  return { edges, pageInfo: { hasNextPage: end < l.length, hasPreviousPage: start > 0 } };
}
const minPrice = p => Math.min(...p.variants.map(v => +v.price));
const SORT = {
  TITLE: (x, y) => x.title.localeCompare(y.title), PRICE: (x, y) => minPrice(x) - minPrice(y),
  BEST_SELLING: (x, y) => y.sales - x.sales, CREATED: (x, y) => x.createdAt.localeCompare(y.createdAt),
  ID: (x, y) => x.id - y.id,
};
const sorted = (list, key) => SORT[key] ? [...list].sort(SORT[key]) : list; // MANUAL, COLLECTION_DEFAULT, RELEVANCE: as listed

// Search: "a b" = AND, "x OR y", parentheses, "tag:x" (exact tag, case-insensitive; bare "tag:" matches all),
// "title:x" or plain words (title contains, case-insensitive; '*' and quotes ignored).
function matcher(q) {
  const t = String(q || '').match(/\(|\)|[^\s()]+/g) || [];
  let i = 0;
  const term = s => {
    const m = /^(\w+):(.*)$/.exec(s.replace(/["'*]/g, '').toLowerCase()), w = m ? m[2] : s.replace(/["'*]/g, '').toLowerCase();
    return m && m[1] === 'tag' ? p => !w || p.tags.some(x => x.toLowerCase() === w) : p => p.title.toLowerCase().includes(w);
  };
  const and = () => {
    const fs = [];
    while (i < t.length && t[i] !== ')' && t[i] !== 'OR') {
      const s = t[i++];
      if (s === '(') { fs.push(or()); i++ } else if (s !== 'AND') fs.push(term(s));
    }
    return p => fs.every(f => f(p));
  };
  const or = () => { const fs = [and()]; while (t[i] === 'OR') { i++; fs.push(and()) } return p => fs.some(f => f(p)) };
  return or();
}
const search = q => sorted(cat.products.filter(matcher(q)), 'ID');

// ---- views (objects the graphql engine reads; functions receive the field's arguments)
const P = p => ({
  __typename: 'Product', id: gid('Product', p.id), title: p.title, handle: p.handle, descriptionHtml: p.html, tags: p.tags,
  onlineStoreUrl: `${BASE}/products/${p.handle}`, images: a => conn(p.images, a, n => ({ src: img(n) })),
  variants: a => conn(p.variants, a, V), collections: a => conn(cat.collections.filter(c => c.products.includes(p.id)), a, C),
});
const V = v => ({
  __typename: 'ProductVariant', id: gid('ProductVariant', v.id), title: v.title, price: v.price, compareAtPrice: v.compareAt || null,
  availableForSale: !v.soldOut, selectedOptions: Object.entries(v.options).map(([name, value]) => ({ name, value })),
});
const C = c => ({
  __typename: 'Collection', id: gid('Collection', c.id), title: c.title, handle: c.handle, image: { src: img(c.image) },
  products: a => conn(sorted(c.products.map(id => products.get(String(id))), a.sortKey), a, P),
});
const A = a => ({ __typename: 'MailingAddress', ...a, id: gid('MailingAddress', a.id), name: [a.firstName, a.lastName].filter(Boolean).join(' ') || null });
const line = (l, k) => { const { v, p } = variants.get(String(l.variant)); return { id: gid('CheckoutLineItem', k), title: p.title, quantity: l.quantity, variant: V(v) } };
const O = o => ({ __typename: 'Order', id: gid('Order', o.id), orderNumber: o.number, processedAt: o.processedAt, totalPrice: o.total, statusUrl: `${BASE}/orders/${o.id}/status` });
const Cu = c => ({
  id: gid('Customer', c.id), email: c.email, firstName: c.firstName || null, lastName: c.lastName || null,
  displayName: [c.firstName, c.lastName].filter(Boolean).join(' ') || c.email, addresses: a => conn(c.addresses, a, A), orders: a => conn(c.orders, a, O),
});

// Checkout totals: line items - discount = subtotal; total = subtotal + tax + shipping; gift cards pay part of it.
function totals(co) {
  const items = co.lines.reduce((s, l) => s + +variants.get(String(l.variant)).v.price * l.quantity, 0);
  const sub = items * (1 - (co.discount ? co.discount.percent / 100 : 0)), tax = sub * cat.taxRate;
  let due = sub + tax + (co.shippingLine ? +co.shippingLine.price : 0);
  const total = due;
  const cards = co.giftCards.map(g => { const used = Math.min(+g.balance, due); due -= used; return { used } });
  return { sub, tax, total, due, cards };
}
const CO = co => {
  const t = totals(co);
  return {
    __typename: 'Checkout', id: gid('Checkout', co.id), webUrl: `${BASE}/checkout/${co.id}`, currencyCode: cat.shop.currencyCode,
    requiresShipping: true, subtotalPrice: money(t.sub), totalTax: money(t.tax), totalPrice: money(t.total), paymentDue: money(t.due),
    shippingLine: co.shippingLine, appliedGiftCards: t.cards.map(c => ({ id: gid('AppliedGiftCard', co.id), amountUsed: money(c.used) })),
    availableShippingRates: () => { // ready false on the first read after an address update, then true
      if (!co.address) return null;
      const ready = co.ratesSeen; co.ratesSeen = true;
      return { ready, shippingRates: ready ? cat.shippingRates : null };
    },
    lineItems: a => conn(co.lines.map(line), a), order: co.order ? O(co.order) : null,
  };
};
const Pay = pay => ({ // ready false on the first read (the mutation's answer), then true
  __typename: 'Payment', id: gid('Payment', pay.id), errorMessage: pay.error, ready: () => { const r = pay.seen; pay.seen = true; return r },
});
function completeOrder(co) { // the checkout becomes an order; it joins the customer whose email matches
  const t = totals(co), id = String(++seq);
  co.order = { id, number: orderNumber++, processedAt: now(), total: money(t.total) };
  orders.set(id, co.order);
  const cu = customers.find(c => co.email && c.email.toLowerCase() === co.email.toLowerCase());
  if (cu) cu.orders.push(co.order);
  return co.order;
}

const NODES = {
  Product: n => products.has(n) && P(products.get(n)), Collection: n => collections.has(n) && C(collections.get(n)),
  ProductVariant: n => variants.has(n) && V(variants.get(n).v), Checkout: n => checkouts.has(n) && CO(checkouts.get(n)),
  Payment: n => payments.has(n) && Pay(payments.get(n)), Order: n => orders.has(n) && O(orders.get(n)),
  MailingAddress: n => addresses.has(n) && A(addresses.get(n)),
};
const node = id => { const g = ungid(id); return (g && NODES[g.type] && NODES[g.type](g.id)) || null };
const customerOf = token => { const t = tokens.get(token); return t && new Date(t.expiresAt) > new Date() ? customers.find(c => c.id === t.customer) : null };
const withCheckout = (id, f) => { // runs f on the checkout, answers {checkout, userErrors}
  const g = ungid(id), co = g && g.type === 'Checkout' && checkouts.get(g.id);
  if (!co) return { checkout: null, userErrors: [err('Checkout does not exist', 'checkoutId')] };
  if (co.order) return { checkout: null, userErrors: [err('Checkout is already completed.', 'checkoutId')] };
  const e = f(co);
  return e ? { checkout: null, userErrors: [e] } : { checkout: CO(co), userErrors: [] };
};
const findCode = (list, code) => list.find(x => x.code.toLowerCase() === String(code).trim().toLowerCase());

const { name, currencyCode, countryCode, acceptedCardBrands, billingAddress } = cat.shop;
const shop = {
  name, paymentSettings: { currencyCode, countryCode, acceptedCardBrands },
  billingAddress: A(billingAddress), // asked for by the app, not in the real API
  collections: a => conn(cat.collections, a, C), products: a => conn(search(a.query), a, P),
  productByHandle: a => { const p = cat.products.find(x => x.handle === a.handle); return p ? P(p) : null },
};

const root = {
  shop, node: a => node(a.id), nodes: a => a.ids.map(node),
  customer: a => { const c = customerOf(a.customerAccessToken); return c ? Cu(c) : null },

  checkoutCreate: ({ input }) => {
    const lines = [];
    for (const [k, l] of (input.lineItems || []).entries()) {
      const g = ungid(l.variantId), hit = g && g.type === 'ProductVariant' && variants.get(g.id);
      if (!hit) return { checkout: null, userErrors: [err('Variant is invalid', 'input', 'lineItems', String(k), 'variantId')] };
      if (l.quantity < 1) return { checkout: null, userErrors: [err('Quantity must be greater than 0', 'input', 'lineItems', String(k), 'quantity')] };
      lines.push({ variant: g.id, quantity: l.quantity });
    }
    const co = { id: String(++seq), email: input.email, lines, giftCards: [], address: null, shippingLine: null };
    checkouts.set(co.id, co);
    return { checkout: CO(co), userErrors: [] };
  },
  checkoutDiscountCodeApply: a => withCheckout(a.checkoutId, co => {
    const d = findCode(cat.discountCodes, a.discountCode);
    if (!d) return err('Discount code Unable to find a valid discount matching the code entered', 'discountCode');
    co.discount = d;
  }),
  checkoutGiftCardApply: a => withCheckout(a.checkoutId, co => {
    const g = findCode(cat.giftCards, a.giftCardCode);
    if (!g) return err('Gift card code is invalid', 'giftCardCode');
    if (co.giftCards.includes(g)) return err('Gift card has already been applied', 'giftCardCode');
    co.giftCards.push(g);
  }),
  checkoutShippingAddressUpdate: a => withCheckout(a.checkoutId, co => {
    co.address = a.shippingAddress; co.shippingLine = null; co.ratesSeen = false;
  }),
  checkoutShippingLineUpdate: a => withCheckout(a.checkoutId, co => {
    const r = co.address && cat.shippingRates.find(x => x.handle === a.shippingRateHandle);
    if (!r) return err('Shipping rate is not available', 'shippingRateHandle');
    co.shippingLine = r;
  }),
  checkoutEmailUpdate: a => withCheckout(a.checkoutId, co => {
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(a.email)) return err('Email is invalid', 'email');
    co.email = a.email;
  }),
  // Paid when paymentData is non-empty and not "declined"; then the checkout gets its order.
  checkoutCompleteWithTokenizedPayment: a => {
    let pay = null;
    const r = withCheckout(a.checkoutId, co => {
      if (co.lines.length === 0) return err('Checkout has no line items', 'checkoutId');
      if (!co.email) return err('Email is required', 'checkoutId');
      const d = a.payment.paymentData;
      pay = { id: String(++seq), checkout: co.id, seen: false, error: !d || d === 'declined' ? 'The payment was declined.' : null };
      payments.set(pay.id, pay);
      if (!pay.error) completeOrder(co);
    });
    return { ...r, checkout: pay && CO(checkouts.get(pay.checkout)), payment: pay && Pay(pay) };
  },
  customerCreate: ({ input }) => {
    const email = String(input.email).trim();
    if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return { customer: null, userErrors: [err('Email is invalid', 'input', 'email')] };
    if (customers.some(c => c.email.toLowerCase() === email.toLowerCase())) return { customer: null, userErrors: [err('Email has already been taken', 'input', 'email')] };
    if (String(input.password).length < 5) return { customer: null, userErrors: [err('Password is too short (minimum is 5 characters)', 'input', 'password')] };
    const c = { id: ++seq, email, password: input.password, firstName: input.firstName, lastName: input.lastName, addresses: [], orders: [] };
    customers.push(c);
    return { customer: Cu(c), userErrors: [] };
  },
  customerAccessTokenCreate: ({ input }) => {
    const c = customers.find(x => x.email.toLowerCase() === String(input.email).trim().toLowerCase() && x.password === input.password);
    if (!c) return { customerAccessToken: null, userErrors: [err('Unidentified customer', 'input')] };
    const t = { accessToken: crypto.randomBytes(16).toString('hex'), customer: c.id, expiresAt: new Date(Date.now() + 30 * 864e5).toISOString() };
    tokens.set(t.accessToken, t);
    return { customerAccessToken: t, userErrors: [] };
  },
};

// ---- schema (the part of the Storefront API the app sends; see /tmp/team/STOREFRONT-API.md)
const PG = 'first: Int, after: String, reverse: Boolean';
const CONNS = ['Product', 'Collection', 'Image', 'ProductVariant', 'CheckoutLineItem', 'Order', 'MailingAddress'].map(t =>
  `type ${t}Connection { edges: [${t}Edge!]! pageInfo: PageInfo! } type ${t}Edge { cursor: String! node: ${t}! }`).join('\n');
const PAYLOADS = { CheckoutCreate: 'checkout: Checkout', CheckoutDiscountCodeApply: 'checkout: Checkout', CheckoutGiftCardApply: 'checkout: Checkout',
  CheckoutShippingAddressUpdate: 'checkout: Checkout', CheckoutShippingLineUpdate: 'checkout: Checkout', CheckoutEmailUpdate: 'checkout: Checkout',
  CheckoutCompleteWithTokenizedPayment: 'checkout: Checkout payment: Payment', CustomerCreate: 'customer: Customer',
  CustomerAccessTokenCreate: 'customerAccessToken: CustomerAccessToken' };
const schema = buildSchema(`
scalar DateTime scalar Money scalar URL scalar HTML
enum CurrencyCode { USD EUR GBP CAD AUD }
enum CountryCode { US CA GB DE FR AU }
enum CardBrand { VISA MASTERCARD AMERICAN_EXPRESS DISCOVER DINERS_CLUB JCB }
enum ProductCollectionSortKeys { TITLE PRICE BEST_SELLING CREATED ID MANUAL COLLECTION_DEFAULT RELEVANCE }
interface Node { id: ID! }
type PageInfo { hasNextPage: Boolean! hasPreviousPage: Boolean! }
${CONNS}
type Image { src: URL! }
type SelectedOption { name: String! value: String! }
type Product implements Node { id: ID! title: String! handle: String! descriptionHtml: HTML! tags: [String!]! onlineStoreUrl: URL
  images(${PG}): ImageConnection! variants(${PG}): ProductVariantConnection! collections(${PG}): CollectionConnection! }
type ProductVariant implements Node { id: ID! title: String! price: Money! compareAtPrice: Money availableForSale: Boolean!
  selectedOptions: [SelectedOption!]! }
type Collection implements Node { id: ID! title: String! handle: String! image: Image
  products(${PG}, sortKey: ProductCollectionSortKeys): ProductConnection! }
type PaymentSettings { currencyCode: CurrencyCode! countryCode: CountryCode! acceptedCardBrands: [CardBrand!]! }
type Shop { name: String! paymentSettings: PaymentSettings! billingAddress: MailingAddress collections(${PG}): CollectionConnection!
  products(${PG}, query: String): ProductConnection! productByHandle(handle: String!): Product }
type MailingAddress implements Node { id: ID! address1: String address2: String city: String company: String country: String
  countryCode: String firstName: String lastName: String name: String phone: String province: String provinceCode: String zip: String }
type CheckoutLineItem implements Node { id: ID! title: String! quantity: Int! variant: ProductVariant }
type Order implements Node { id: ID! orderNumber: Int! processedAt: DateTime! totalPrice: Money! statusUrl: URL! }
type Customer { id: ID! email: String firstName: String lastName: String displayName: String!
  addresses(${PG}): MailingAddressConnection! orders(${PG}): OrderConnection! }
type CustomerAccessToken { accessToken: String! expiresAt: DateTime! }
type UserError { field: [String!] message: String! }
type ShippingRate { handle: String! price: Money! title: String! }
type AvailableShippingRates { ready: Boolean! shippingRates: [ShippingRate!] }
type AppliedGiftCard implements Node { id: ID! amountUsed: Money! }
type Checkout implements Node { id: ID! webUrl: URL! currencyCode: CurrencyCode! requiresShipping: Boolean! subtotalPrice: Money!
  totalTax: Money! totalPrice: Money! paymentDue: Money! shippingLine: ShippingRate availableShippingRates: AvailableShippingRates
  appliedGiftCards: [AppliedGiftCard!]! lineItems(${PG}): CheckoutLineItemConnection! order: Order }
type Payment implements Node { id: ID! ready: Boolean! errorMessage: String }
type QueryRoot { shop: Shop! node(id: ID!): Node nodes(ids: [ID!]!): [Node]! customer(customerAccessToken: String!): Customer }
input CheckoutLineItemInput { quantity: Int! variantId: ID! }
input MailingAddressInput { address1: String address2: String city: String company: String country: String firstName: String
  lastName: String phone: String province: String zip: String }
input CheckoutCreateInput { email: String lineItems: [CheckoutLineItemInput!] }
input TokenizedPaymentInput { amount: Money! idempotencyKey: String! billingAddress: MailingAddressInput! type: String!
  paymentData: String! test: Boolean identifier: String }
input CustomerCreateInput { email: String! password: String! firstName: String lastName: String }
input CustomerAccessTokenCreateInput { email: String! password: String! }
${Object.entries(PAYLOADS).map(([n, f]) => `type ${n}Payload { ${f} userErrors: [UserError!]! }`).join('\n')}
type Mutation {
  checkoutCreate(input: CheckoutCreateInput!): CheckoutCreatePayload
  checkoutDiscountCodeApply(discountCode: String!, checkoutId: ID!): CheckoutDiscountCodeApplyPayload
  checkoutGiftCardApply(giftCardCode: String!, checkoutId: ID!): CheckoutGiftCardApplyPayload
  checkoutShippingAddressUpdate(shippingAddress: MailingAddressInput!, checkoutId: ID!): CheckoutShippingAddressUpdatePayload
  checkoutShippingLineUpdate(checkoutId: ID!, shippingRateHandle: String!): CheckoutShippingLineUpdatePayload
  checkoutEmailUpdate(checkoutId: ID!, email: String!): CheckoutEmailUpdatePayload
  checkoutCompleteWithTokenizedPayment(checkoutId: ID!, payment: TokenizedPaymentInput!): CheckoutCompleteWithTokenizedPaymentPayload
  customerCreate(input: CustomerCreateInput!): CustomerCreatePayload
  customerAccessTokenCreate(input: CustomerAccessTokenCreateInput!): CustomerAccessTokenCreatePayload }
schema { query: QueryRoot mutation: Mutation }`);

// ---- REST stand-ins (paths keep the original host as their first segment)
const rawId = s => (ungid(s) || { id: String(s) }).id;
const reviewsOf = id => (products.get(rawId(id)) || { reviews: [] }).reviews;
const avg = rs => rs.length ? Math.round(rs.reduce((s, r) => s + r.score, 0) / rs.length * 10) / 10 : 0;
const wishlist = id => wishlists.get(String(id)) || wishlists.set(String(id), []).get(String(id));
const REST = [
  ['GET', /^\/control\.instantsearchplus\.com\/search$/, (q) => {
    if (q.get('api_key') !== cat.keys.instantSearch) return [401, { error: 'invalid api_key' }];
    const w = String(q.get('q') || '').toLowerCase();
    return [200, { items: cat.products.filter(p => p.title.toLowerCase().includes(w) || p.tags.some(t => t.toLowerCase() === w)).map(p => ({ id: String(p.id) })) }];
  }],
  ['GET', /^\/tools\.simplistic\.com\/apps_wishlist_api\/wishlist\/([^/]+)$/, (q, m) => [200, { wishList: { items: wishlist(m[1]) } }]],
  ['POST', /^\/tools\.simplistic\.com\/apps_wishlist_api\/wishlist\/add$/, (q, m, b) => {
    const l = wishlist(b.customerId);
    if (!l.some(i => i.variantId === String(b.variantId))) l.push({ handle: b.handle, productId: String(b.productId), variantId: String(b.variantId) });
    return [200, { wishList: { items: l } }];
  }],
  ['POST', /^\/tools\.simplistic\.com\/apps_wishlist_api\/wishlist\/remove$/, (q, m, b) => {
    const l = wishlist(b.customerId).filter(i => i.variantId !== String(b.variantId));
    wishlists.set(String(b.customerId), l);
    return [200, { wishList: { items: l } }];
  }],
  ['GET', /^\/api\.yotpo\.com\/v1\/widget\/([^/]+)\/products\/([^/]+)\/reviews\.json$/, (q, m) => {
    if (m[1] !== cat.keys.yotpo) return [404, { status: { code: 404, message: 'app key not found' } }];
    const rs = reviewsOf(m[2]);
    return [200, { response: { bottomline: { total_review: rs.length, average_score: avg(rs) },
      reviews: rs.map(r => ({ user: { display_name: r.user }, title: r.title, content: r.content, score: r.score, verified_buyer: r.verified })) } }];
  }],
  ['GET', /^\/stamped\.io\/api\/widget\/reviews$/, (q) => {
    if (q.get('apiKey') !== cat.keys.stamped) return [401, { error: 'invalid apiKey' }];
    const rs = reviewsOf(q.get('productId'));
    return [200, { total: rs.length, rating: avg(rs), data: rs.map(r => ({ author: r.user, reviewTitle: r.title, reviewMessage: r.content, reviewRating: r.score, verified: r.verified })) }];
  }],
];

function png(name) { // 64x64 PNG in one colour derived from the name
  const W = 64, rgb = crypto.createHash('md5').update(name).digest().subarray(0, 3);
  const row = Buffer.concat([Buffer.from([0]), ...Array(W).fill(rgb)]);
  const chunk = (type, d) => {
    const b = Buffer.alloc(12 + d.length); b.writeUInt32BE(d.length); b.write(type, 4); d.copy(b, 8);
    b.writeUInt32BE(zlib.crc32(b.subarray(4, 8 + d.length)), 8 + d.length); return b;
  };
  const ihdr = Buffer.from([0, 0, 0, W, 0, 0, 0, W, 8, 2, 0, 0, 0]);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(W).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const page = (title, body = '') => `<!doctype html><html><head><title>${title}</title></head><body><h1>${title}</h1>${body}</body></html>`;

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c)).on('end', async () => {
    const url = new URL(req.url, BASE), p = url.pathname, body = Buffer.concat(chunks).toString();
    const send = (code, data, type = 'application/json') => {
      res.writeHead(code, { 'Content-Type': type });
      res.end(type === 'application/json' ? JSON.stringify(data) : data);
    };
    try {
      if (p === '/api/graphql' && req.method === 'POST') {
        const { query, variables, operationName } = JSON.parse(body || '{}');
        const r = await graphql({ schema, source: String(query), rootValue: root, variableValues: variables, operationName });
        return send(200, r);
      }
      if (p.startsWith('/tools.simplistic.com/') && req.headers['x-api-key'] !== cat.keys.simplistic) return send(401, { error: 'invalid X-Api-Key' });
      for (const [method, re, f] of REST) {
        const m = re.exec(p);
        if (m && method === req.method) return send(...f(url.searchParams, m, body ? JSON.parse(body) : {}));
      }
      if (p.startsWith('/img/')) return send(200, png(p), 'image/png');
      let m = /^\/checkout\/(\w+)(\/complete)?$/.exec(p), co = m && checkouts.get(m[1]);
      if (co && m[2]) { // web checkout "Pay now": the checkout gets its order
        if (!co.order) completeOrder(co);
        return send(200, page(`Thank you for your order #${co.order.number}`), 'text/html');
      }
      if (co) return send(200, page(`Checkout ${co.id}`, `<p>Total ${CO(co).paymentDue}</p><a id="pay" href="/checkout/${co.id}/complete">Pay now</a>`), 'text/html');
      if (req.method === 'GET') return send(200, page(p), 'text/html'); // pages: size guide, shipping info, order status, ...
      send(404, { error: 'not found' });
    } catch (e) {
      send(400, { errors: [{ message: String(e.message) }] });
    }
  });
}).listen(PORT, () => console.log(`storefront stand-in on ${BASE}`));
