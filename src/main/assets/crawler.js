// Run in the browser's page by its search button: hands the page's media to the "Fragment" interface (video and
// audio sources to videoSrc, every link to onWebCallback, which keeps the media links), then "==crawldone".
(function () {
    var media = document.querySelectorAll('video, audio, source');
    for (var i = 0; i < media.length; i++) {
        var src = media[i].currentSrc || media[i].src;
        if (src) Fragment.videoSrc(src);
    }
    var links = document.querySelectorAll('a[href], iframe[src], embed[src]');
    for (var j = 0; j < links.length; j++) {
        Fragment.onWebCallback(links[j].href || links[j].src);
    }
    Fragment.onWebCallback('==crawldone');
})();
